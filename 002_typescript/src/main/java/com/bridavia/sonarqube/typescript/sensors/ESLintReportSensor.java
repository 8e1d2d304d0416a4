/*
 * Turns one ESLint JSON report into SonarQube issues during a scan. execute reads the path from
 * sonar.eslint.reportPaths, resolves it against the project base directory and parses it with
 * Jackson. For each file entry, it finds the indexed input file by absolute path. Each message in
 * that entry becomes an issue under a rule key of the plugin's repository, placed on a line
 * clamped to the file's length. A missing setting, a missing report or a root that is not an array
 * only logs a warning and stops.
 */
package com.bridavia.sonarqube.typescript.sensors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.sonar.api.batch.fs.FileSystem;
import org.sonar.api.batch.fs.InputFile;
import org.sonar.api.batch.sensor.Sensor;
import org.sonar.api.batch.sensor.SensorContext;
import org.sonar.api.batch.sensor.SensorDescriptor;
import org.sonar.api.batch.sensor.issue.NewIssue;
import org.sonar.api.batch.sensor.issue.NewIssueLocation;
import org.sonar.api.rule.RuleKey;
import org.sonar.api.utils.log.Logger;
import org.sonar.api.utils.log.Loggers;

public class ESLintReportSensor implements Sensor {

    private static final Logger LOG = Loggers.get(ESLintReportSensor.class);

    /**
     * The whole value is resolved as a single path; it is not split into a list.
     */
    public static final String REPORT_PROPERTY = "sonar.eslint.reportPaths";
    
    /**
     * Must match the key used by the rules definition, or issues would point at rules that don't
     * exist.
     */
    public static final String REPOSITORY_KEY = "sonarqube-mercadona-typescript-rules";
    /**
     * Received through the constructor; it supplies both the base directory and the lookup of
     * input files.
     */
    private final FileSystem fileSystem;

    public ESLintReportSensor(FileSystem fileSystem) {
        this.fileSystem = fileSystem;
    }

    @Override
    public void describe(SensorDescriptor descriptor) {
        descriptor.name("ESLint Report Sensor for TypeScript");
    }

    @Override
    public void execute(SensorContext context) {
        String reportPaths = context.settings().getString(REPORT_PROPERTY);

        // Si no se configuró la propiedad, no hay nada que procesar.
        if (reportPaths == null || reportPaths.isEmpty()) {
            LOG.warn("No se han configurado rutas para el reporte de ESLint.");
            return;
        }
        
        // Resolver la ruta del reporte (relativa al baseDir del proyecto o absoluta).
        File reportFile = fileSystem.baseDir().toPath().resolve(reportPaths).toFile();
        if (!reportFile.exists()) {
            LOG.warn("No se encontró el reporte ESLint en: " + reportFile.getAbsolutePath());
            return;
        }

        ObjectMapper mapper = new ObjectMapper();

        try {
            // Leemos el archivo JSON y obtenemos un JsonNode raíz.
            JsonNode rootNode = mapper.readTree(reportFile);
            if (!rootNode.isArray()) {
                LOG.warn("Formato del reporte ESLint inválido: se esperaba un array.");
                return;
            }
            
            // Recorremos cada objeto del array (cada archivo analizado por ESLint).
            for (JsonNode fileNode : rootNode) {
                String filePath = fileNode.get("filePath").asText();
                // Files not indexed in the project give null and are skipped with a warning.
                InputFile inputFile = fileSystem.inputFile(fileSystem.predicates().hasAbsolutePath(filePath));
                if (inputFile == null) {
                    LOG.warn("No se encontró el archivo de entrada para: " + filePath);
                    continue;
                }
                // Leer el contenido del archivo como String
                String fileContent = inputFile.contents();

                // Divide el contenido en líneas
                String[] fileLines = fileContent.split("\r?\n", -1);
                int totalLines = fileLines.length;

                // Verificar si existe el nodo 'messages'
                JsonNode messages = fileNode.get("messages");
                if (messages != null && messages.isArray()) {
                    for (JsonNode messageNode : messages) {
                        // A message without a ruleId is filed under the fixed key default-rule-key
                        // in the same repository.
                        String ruleId = messageNode.has("ruleId") ? messageNode.get("ruleId").asText() : "default-rule-key";
                        RuleKey ruleKey = RuleKey.of(REPOSITORY_KEY, ruleId);

                        // La clave 'line' es 1-indexada; si no existe, usamos 1 por defecto
                        int reportedLine = messageNode.has("line") ? messageNode.get("line").asInt() : 1;
                        String issueMessage = messageNode.has("message") ? messageNode.get("message").asText() : "Issue reportado por ESLint";
																				
												int issueLine;
												if (reportedLine < 1) {
													issueLine = 1;
												} else if (reportedLine > totalLines) {
													issueLine = totalLines;
												} else {
													issueLine = reportedLine;
												}

												NewIssue issue = context.newIssue();
												issue.forRule(ruleKey);
												NewIssueLocation location = null;
												String lineContent = fileLines[issueLine - 1];

												// A non-empty line gets a one-character range at
												// column 0. An empty line that is not the last gets
												// a range from its start to the start of the next
												// line. An empty last line is selected whole with
												// selectLine.
												if (lineContent.length() > 0) {											 
													location = issue.newLocation()
													.on(inputFile)
													.at(inputFile.newRange(issueLine, 0, issueLine, 1))
													.message(issueMessage);
												} else if (issueLine < totalLines) {
													location = issue.newLocation()
													.on(inputFile)
													.at(inputFile.newRange(issueLine, 0, issueLine + 1, 0))
													.message(issueMessage);
												} else {
													location = issue.newLocation()
													.on(inputFile)
													.at(inputFile.selectLine(issueLine))
													.message(issueMessage);
												}

												// The location is attached before save, which
												// records the issue in the context.
												issue.at(location);
												issue.save();
										
                    }
                }
            }
        } catch (IOException e) {
            // A read or parse failure ends processing, but issues already saved stay saved.
            LOG.error("Error al leer el archivo de reporte ESLint: " + reportFile.getAbsolutePath(), e);
        }
    }
    
		/**
		 * Lists plain file names directly under a classpath resource directory, from either a file
		 * URL or the enclosing jar, and skips subdirectories.
		 */
		private List<String> listResourceFiles(String path) throws IOException, URISyntaxException {
			List<String> filenames = new ArrayList<>();
			
			URL url = this.getClass().getClassLoader().getResource(path);
			if (url != null) {
					if (url.getProtocol().equals("file")) {
							File folder = new File(url.toURI());
							for (File file : folder.listFiles()) {
									if (file.isFile()) {
											filenames.add(file.getName());
									}
							}
					} else if (url.getProtocol().equals("jar")) {
							String jarPath = url.getPath().substring(5, url.getPath().indexOf("!")); // Retira el prefijo "file:"
							try (JarFile jar = new JarFile(URLDecoder.decode(jarPath, "UTF-8"))) {
									Enumeration<JarEntry> entries = jar.entries();
									while (entries.hasMoreElements()) {
											JarEntry entry = entries.nextElement();
											String name = entry.getName();
											if (name.startsWith(path) && !entry.isDirectory()) {
													String entryName = name.substring(path.length());
													if (!entryName.contains("/")) { // Evitar subdirectorios
															filenames.add(entryName);
													}
											}
									}
							}
					}
			}
			
			return filenames;
		}
}
