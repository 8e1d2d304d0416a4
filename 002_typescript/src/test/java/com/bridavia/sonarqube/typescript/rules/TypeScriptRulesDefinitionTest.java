/*
 * Defines the rules into a fresh context and checks the resulting repository: its language,
 * display name and rule count, and for each rule its name, severity, type, tags and remediation
 * effort.
 */
package com.bridavia.sonarqube.typescript.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Set;

import org.junit.jupiter.api.Test;
import org.sonar.api.impl.server.RulesDefinitionContext;
import org.sonar.api.rules.RuleType;
import org.sonar.api.server.debt.DebtRemediationFunction;
import org.sonar.api.server.rule.RulesDefinition;

class TypeScriptRulesDefinitionTest {

    @Test
    void definesOneRuleForEachShippedFile() {
        RulesDefinition.Context context = new RulesDefinitionContext();
        new TypeScriptRulesDefinition().define(context);

        RulesDefinition.Repository repository = context.repository("sonarqube-mercadona-typescript-rules");
        assertEquals("ts", repository.language());
        assertEquals("ACME Typescript Analyzer", repository.name());
        // Exactly four rules are expected, so any rule defined beyond the four checked below fails
        // here.
        assertEquals(4, repository.rules().size());
        // Rule keys keep ESLint's plugin-scoped form, prefix and slash included, and are looked up
        // exactly as written.
        assertRule(repository.rule("@typescript-eslint/no-explicit-any"), "The \"any\" type should not be used", "MINOR", RuleType.CODE_SMELL, "5min", "type-safety");
        assertRule(repository.rule("@typescript-eslint/no-floating-promises"), "Promises should be handled", "MAJOR", RuleType.BUG, "10min", "async", "error-handling");
        assertRule(repository.rule("@typescript-eslint/no-implied-eval"), "Code should not be evaluated from strings", "CRITICAL", RuleType.VULNERABILITY, "30min", "cwe", "injection");
        // The fallback rule for messages without a rule id has no tags and a null effort, so it
        // must carry no remediation function.
        assertRule(repository.rule("default-rule-key"), "ESLint issue without a rule", "INFO", RuleType.CODE_SMELL, null);
    }

    private static void assertRule(RulesDefinition.Rule rule, String name, String severity, RuleType type, String effort, String... tags) {
        assertEquals(name, rule.name());
        assertEquals(severity, rule.severity());
        assertEquals(type, rule.type());
        // Set.of rejects duplicates, so listing the same tag twice throws instead of comparing,
        // while the order of the tags does not matter.
        assertEquals(Set.of(tags), rule.tags());
        DebtRemediationFunction remediation = rule.debtRemediationFunction();
        if (effort == null) {
            assertNull(remediation);
        } else {
            // A non-null effort must be a constant cost per issue, with the given text, such as
            // "5min", as its base effort.
            assertEquals(DebtRemediationFunction.Type.CONSTANT_ISSUE, remediation.type());
            assertEquals(effort, remediation.baseEffort());
        }
    }
}
