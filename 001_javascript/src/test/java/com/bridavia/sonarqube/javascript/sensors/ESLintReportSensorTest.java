/*
 * Runs the ESLint report sensor against an in-memory SonarQube context rooted in a temporary
 * directory and checks the issues it records. One test feeds messages on known, unregistered,
 * empty, out-of-range and CRLF-ended lines. The other checks that an unset, absent or non-array
 * report adds nothing. The helpers register files, build report entries and point the report
 * property at a file.
 */
package com.bridavia.sonarqube.javascript.sensors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.sonar.api.batch.fs.InputFile;
import org.sonar.api.batch.fs.TextRange;
import org.sonar.api.batch.fs.internal.TestInputFileBuilder;
import org.sonar.api.batch.sensor.internal.SensorContextTester;
import org.sonar.api.batch.sensor.issue.IssueLocation;

class ESLintReportSensorTest {

  @TempDir
  Path baseDir;

  private SensorContextTester context;

  @BeforeEach
  void setUp() {
    // Each test gets a fresh temp directory and context, with app.js and lib.js registered before
    // it runs.
    context = SensorContextTester.create(baseDir);
    addInputFile("app.js", "var a = 1;\n\nfoo();\n");
    addInputFile("lib.js", "eval(x);\n");
  }

  @Test
  void importsEachMessageOnAFileOfTheProject() throws IOException {
    addInputFile("crlf.js", "run();\r\n\r\nrun();\r\n");
    addInputFile("blank.js", "\n\n");
    writeReport("report.json", "["
            + entry("app.js", "{\"ruleId\": \"no-unused-vars\", \"line\": 1, \"message\": \"unused\"},"
                    + "{\"line\": 2, \"message\": \"no rule\"},"
                    + "{\"ruleId\": \"no-undef\", \"line\": 9, \"message\": \"past the end\"}") + ","
            + entry("gone.js", "{\"ruleId\": \"no-undef\", \"line\": 1, \"message\": \"outside\"}") + ","
            + entry("lib.js", "{\"ruleId\": \"no-eval\", \"line\": 0, \"message\": \"eval\"}") + ","
            + entry("crlf.js", "{\"line\": 2, \"message\": \"crlf\"}") + ","
            + entry("blank.js", "{\"line\": 1, \"message\": \"blank\"}") + "]");
    new ESLintReportSensor(context.fileSystem()).execute(context);

    // Flattens each issue to "ruleKey file start-end:endOffset message" so one list comparison
    // checks them all, in report order.
    List<String> issues = context.allIssues().stream().map(issue -> {
      IssueLocation location = issue.primaryLocation();
      TextRange range = location.textRange();
      return issue.ruleKey() + " " + ((InputFile) location.inputComponent()).filename() + " "
              + range.start().line() + "-" + range.end().line() + ":" + range.end().lineOffset() + " " + location.message();
    }).collect(Collectors.toList());
    assertEquals(List.of(
            "sonarqube-mercadona-javascript-rules:no-unused-vars app.js 1-1:1 unused",
            "sonarqube-mercadona-javascript-rules:default-rule-key app.js 2-3:0 no rule",
            "sonarqube-mercadona-javascript-rules:no-undef app.js 4-4:0 past the end",
            "sonarqube-mercadona-javascript-rules:no-eval lib.js 1-1:1 eval",
            "sonarqube-mercadona-javascript-rules:default-rule-key crlf.js 2-3:0 crlf",
            "sonarqube-mercadona-javascript-rules:default-rule-key blank.js 1-2:0 blank"), issues);
  }

  @Test
  void importsNothingWithoutAReadableReport() throws IOException {
    // The sensor and context are reused, so the final empty check covers all three runs: no
    // property set, a named file that does not exist, and a single object instead of an array.
    ESLintReportSensor sensor = new ESLintReportSensor(context.fileSystem());
    sensor.execute(context);
    writeReport("missing.json", null);
    sensor.execute(context);
    writeReport("object.json", entry("app.js", "{\"ruleId\": \"no-undef\", \"line\": 1, \"message\": \"m\"}"));
    sensor.execute(context);
    assertTrue(context.allIssues().isEmpty());
  }

  private void addInputFile(String name, String contents) {
    context.fileSystem().add(TestInputFileBuilder.create("demo", name).setModuleBaseDir(baseDir).setContents(contents).build());
  }

  private String entry(String name, String messages) {
    // The filePath is absolute, so the sensor has to match it against files registered under
    // baseDir.
    return "{\"filePath\": \"" + baseDir.resolve(name) + "\", \"messages\": [" + messages + "]}";
  }

  private void writeReport(String name, String json) throws IOException {
    context.settings().setProperty(ESLintReportSensor.REPORT_PROPERTY, name);
    // A null json sets the property but writes no file, leaving the report missing.
    if (json != null) {
      Files.writeString(baseDir.resolve(name), json);
    }
  }
}
