/*
 * Registers two extensions with the platform: the rule repository definition and the sensor that
 * turns an ESLint JSON report into issues.
 */
package com.bridavia.sonarqube.javascript;

import com.bridavia.sonarqube.javascript.rules.JavaScriptRulesDefinition;
import com.bridavia.sonarqube.javascript.sensors.ESLintReportSensor;

import java.util.Arrays;
import java.util.List;

import org.sonar.api.Plugin;

public class JavaScriptPlugin
        implements Plugin {

  @Override
  public void define(Context context) {
    List<Object> extensions = Arrays.asList(
            JavaScriptRulesDefinition.class,
            ESLintReportSensor.class
    );
    context.addExtensions(extensions);
  }
}
