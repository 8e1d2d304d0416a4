/*
 * Checks that defining the plugin registers exactly two extensions, the rules definition and the
 * ESLint report sensor, in that order.
 */
package com.bridavia.sonarqube.javascript;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.bridavia.sonarqube.javascript.rules.JavaScriptRulesDefinition;
import com.bridavia.sonarqube.javascript.sensors.ESLintReportSensor;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.sonar.api.Plugin;
import org.sonar.api.SonarEdition;
import org.sonar.api.SonarQubeSide;
import org.sonar.api.internal.PluginContextImpl;
import org.sonar.api.internal.SonarRuntimeImpl;
import org.sonar.api.utils.Version;

class JavaScriptPluginTest {

  @Test
  void registersRulesDefinitionAndSensor() {
    // The context builder needs a runtime, so this supplies one that describes a server-side
    // Community Edition at API 9.9.
    Plugin.Context context = new PluginContextImpl.Builder()
            .setSonarRuntime(SonarRuntimeImpl.forSonarQube(Version.create(9, 9), SonarQubeSide.SERVER, SonarEdition.COMMUNITY))
            .build();
    new JavaScriptPlugin().define(context);
    // List equality checks both order and size, so a swapped registration order or any extra
    // extension fails this assertion.
    assertEquals(List.of(JavaScriptRulesDefinition.class, ESLintReportSensor.class), context.getExtensions());
  }
}
