/*
 * Read-only holder for one rule's attributes; no method here assigns the fields, so unset ones
 * read as null, or 0 for type.
 */
package com.bridavia.sonarqube.typescript.rules;

public class RuleDefinitionData {
    private String key;
    private String name;
    private String htmlDescription;
    private String severity;
    private String[] tags;
    private int type;
    private String debt;

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getHtmlDescription() {
        return htmlDescription;
    }

    public String getSeverity() {
        return severity;
    }

    /**
     * Returns the stored array itself, not a copy, so changes a caller makes to it show here too.
     */
    public String[] getTags() {
        return tags;
    }

    public int getType() {
        return type;
    }

    public String getDebt() {
        return debt;
    }
}
