/*
 * Gives every issue of a rule the same fixed remediation effort: the base effort is the string
 * passed in, and there is no gap multiplier.
 */
package com.bridavia.sonarqube.typescript.rules;

import org.sonar.api.server.debt.DebtRemediationFunction;

public class ConstantDebtRemediationFunction implements DebtRemediationFunction {
    private final String effort;

    public ConstantDebtRemediationFunction(String effort) {
        this.effort = effort;
    }

    @Override
    public Type type() {
        return Type.CONSTANT_ISSUE;
    }

    @Override
    public String baseEffort() {
        return effort;
    }

    @Override
    public String gapMultiplier() {
        return null;
    }
}
