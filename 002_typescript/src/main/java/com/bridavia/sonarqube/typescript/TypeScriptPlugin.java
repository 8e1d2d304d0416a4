/*
 * Registers the rule repository definition and the sensor that turns an ESLint JSON report into
 * issues against those rules, so SonarQube creates both when the plugin loads.
 */
package com.bridavia.sonarqube.typescript;

import com.bridavia.sonarqube.typescript.rules.TypeScriptRulesDefinition;
import com.bridavia.sonarqube.typescript.sensors.ESLintReportSensor;

import java.util.Arrays;
import java.util.List;

import org.sonar.api.Plugin;

public class TypeScriptPlugin implements Plugin {

	@Override
	public void define(Plugin.Context context) {

		// Registrar los componentes del plugin
		List<Object> extensions = Arrays.asList(
                TypeScriptRulesDefinition.class,
                ESLintReportSensor.class
																			);

		context.addExtensions(extensions);
		
	}
}
