/*
 * Defines the rules into a fresh context and checks the resulting repository: its language,
 * display name and rule count, and for each rule its name, severity, type, tags and remediation
 * effort.
 */
package com.bridavia.sonarqube.javascript.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Set;

import org.junit.jupiter.api.Test;
import org.sonar.api.impl.server.RulesDefinitionContext;
import org.sonar.api.rules.RuleType;
import org.sonar.api.server.debt.DebtRemediationFunction;
import org.sonar.api.server.rule.RulesDefinition;

class JavaScriptRulesDefinitionTest {

  @Test
  void definesOneRuleForEachShippedFile() {
    RulesDefinition.Context context = new RulesDefinitionContext();
    new JavaScriptRulesDefinition().define(context);

    RulesDefinition.Repository repository = context.repository("sonarqube-mercadona-javascript-rules");
    assertEquals("js", repository.language());
    assertEquals("EXAMPLECORP Javascript Analyzer", repository.name());
    // Exactly four rules are expected, so any rule defined beyond the four checked below fails
    // here.
    assertEquals(4, repository.rules().size());
    assertRule(repository.rule("no-unused-vars"), "Variables should be used", "MINOR", RuleType.CODE_SMELL, "5min", "unused", "clumsy");
    assertRule(repository.rule("no-undef"), "Variables should be declared before use", "MAJOR", RuleType.BUG, "10min", "pitfall");
    assertRule(repository.rule("no-eval"), "\"eval\" should not be used", "CRITICAL", RuleType.VULNERABILITY, "30min", "cwe", "injection");
    // The fallback rule for messages without a rule id has no tags and a null effort, so it must
    // carry no remediation function.
    assertRule(repository.rule("default-rule-key"), "ESLint issue without a rule", "INFO", RuleType.CODE_SMELL, null);
  }

  private static void assertRule(RulesDefinition.Rule rule, String name, String severity, RuleType type, String effort, String... tags) {
    assertEquals(name, rule.name());
    assertEquals(severity, rule.severity());
    assertEquals(type, rule.type());
    // Set.of rejects duplicates, so listing the same tag twice throws instead of comparing, while
    // the order of the tags does not matter.
    assertEquals(Set.of(tags), rule.tags());
    DebtRemediationFunction remediation = rule.debtRemediationFunction();
    if (effort == null) {
      assertNull(remediation);
    } else {
      // A non-null effort must be a constant cost per issue, with the given text, such as "5min",
      // as its base effort.
      assertEquals(DebtRemediationFunction.Type.CONSTANT_ISSUE, remediation.type());
      assertEquals(effort, remediation.baseEffort());
    }
  }
}
