/*
 * Builds a rule repository for language key ts from JSON files, one rule per file, under the
 * rules/ resource directory. define calls loadRules, which gets the file names from
 * listResourceFiles and maps each file with Jackson into RuleDefinitionData. Each entry becomes a
 * rule with a name, an HTML description, a severity, optional tags, a type chosen from a number
 * and an optional constant debt. define closes the repository with done after the last rule.
 */
package com.bridavia.sonarqube.typescript.rules;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.sonar.api.rules.RuleType;
import org.sonar.api.server.rule.RulesDefinition;

public class TypeScriptRulesDefinition implements RulesDefinition {

    /**
     * The sensor builds its rule keys from a constant with this same value, so reported issues
     * resolve to rules created here.
     */
    public static final String REPOSITORY_KEY = "sonarqube-mercadona-typescript-rules";
    /**
     * The trailing slash matters: the jar listing strips exactly this prefix from entry names and
     * treats any further slash as a subdirectory.
     */
    private static final String RULES_PATH = "rules/"; // Directorio donde están los JSON

    @Override
    public void define(Context context) {
        NewRepository repository = context.createRepository(REPOSITORY_KEY, "ts")
                .setName("ACME Typescript Analyzer");

        // Cargar las reglas desde los archivos JSON
        List<RuleDefinitionData> rules = loadRules();

        // Procesar cada regla
        for (RuleDefinitionData ruleData : rules) {
            NewRule rule = repository.createRule(ruleData.getKey())
                    .setName(ruleData.getName())
                    .setHtmlDescription(ruleData.getHtmlDescription())
                    .setSeverity(ruleData.getSeverity());

            // A missing or empty tag array leaves the rule untagged.
            if (ruleData.getTags() != null && ruleData.getTags().length > 0) {
                rule.setTags(ruleData.getTags());
            }

            // Configurar el tipo de regla
            switch (ruleData.getType()) {
                // Number mapping: 1 gives code smell, 2 bug and 3 vulnerability; any other value
                // falls to the default branch.
                case 1:
                    rule.setType(RuleType.CODE_SMELL);
                    break;
                case 2:
                    rule.setType(RuleType.BUG);
                    break;
                case 3:
                    rule.setType(RuleType.VULNERABILITY);
                    break;
                default:
                    rule.setType(RuleType.CODE_SMELL); // Valor por defecto si no se especifica
            }

            // Configurar la deuda técnica
            if (ruleData.getDebt() != null && !ruleData.getDebt().isEmpty()) {
							// The debt text is passed unchanged as the base effort; a null or
							// empty debt sets no remediation function.
							rule.setDebtRemediationFunction(new ConstantDebtRemediationFunction(ruleData.getDebt()));
            }
        }

        repository.done();
    }

    /**
     * Returns rules in the order the files were listed. An IOException while reading any file, or
     * while listing, ends the whole loop. The exception is printed, and the rules parsed before it
     * are still returned, so a failure gives a partial or empty list rather than throwing.
     */
    private List<RuleDefinitionData> loadRules() {
        List<RuleDefinitionData> rules = new ArrayList<>();
        ObjectMapper mapper = new ObjectMapper();
        
        try {
            // Obtener lista de archivos en el directorio rules
            List<String> ruleFiles = listResourceFiles(RULES_PATH);
            
            for (String ruleFileName : ruleFiles) {
                // Procesar cada archivo JSON individualmente
                try (InputStream is = getClass().getClassLoader().getResourceAsStream(RULES_PATH + ruleFileName)) {
                    // A null stream means no resource has that name, and the file is skipped.
                    if (is != null) {
                        RuleDefinitionData ruleData = mapper.readValue(is, RuleDefinitionData.class);
                        rules.add(ruleData);
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            e.printStackTrace();
        }
        
        return rules;
    }
    
    // Método para listar archivos de recursos
    private List<String> listResourceFiles(String path) throws IOException, URISyntaxException {
        List<String> filenames = new ArrayList<>();
        
        URL url = getClass().getClassLoader().getResource(path);
        if (url != null) {
            // When classes run unpacked, the URL names a real directory, so only its plain files
            // are listed.
            if (url.getProtocol().equals("file")) {
                File folder = new File(url.toURI());
                for (File file : folder.listFiles()) {
                    if (file.isFile()) {
                        filenames.add(file.getName());
                    }
                }
            } else if (url.getProtocol().equals("jar")) {
                // A jar URL path looks like file:/dir/plugin.jar!/rules/. Taking from index 5 up
                // to the ! keeps /dir/plugin.jar, and decoding turns escapes such as %20 back into
                // spaces.
                String jarPath = url.getPath().substring(5, url.getPath().indexOf("!"));
                try (JarFile jar = new JarFile(URLDecoder.decode(jarPath, "UTF-8"))) {
                    Enumeration<JarEntry> entries = jar.entries();
                    while (entries.hasMoreElements()) {
                        JarEntry entry = entries.nextElement();
                        String name = entry.getName();
                        // Every jar entry is scanned. For example, rules/no-any.json becomes
                        // no-any.json, while rules/sub/x.json is dropped.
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
