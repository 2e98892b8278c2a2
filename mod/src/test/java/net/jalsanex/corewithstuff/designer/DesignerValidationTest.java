/*
 * Checks two things about GUI definitions. The validator reports no errors for any built-in
 * template but flags a zero slider step as an error at its dotted path. A furnace template also
 * comes back unchanged in background and type after being written to JSON, canonicalized and
 * parsed again.
 */
package net.jalsanex.corewithstuff.designer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.jalsanex.corewithstuff.gui.data.CwsGuiTemplateLibrary;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition;
import net.jalsanex.corewithstuff.gui.data.GuiDefinitionValidator;
import net.jalsanex.corewithstuff.gui.data.GuiManager;
import net.minecraft.resources.ResourceLocation;

/** The menu validator (designer-5) and the JSON form the designer saves and reloads. */
class DesignerValidationTest {
    private static final ResourceLocation ID = new ResourceLocation("corewithstuff", "test_menu");

    @Test
    void designer5_menuValidator() {
        // Every built-in template must pass the validator with the definition's defaults.
        for (CwsGuiTemplateLibrary.TemplateInfo template : CwsGuiTemplateLibrary.all()) {
            List<GuiDefinitionValidator.Issue> issues = GuiDefinitionValidator.validate(ID, CwsGuiTemplateLibrary.create(template.id()));
            assertFalse(GuiDefinitionValidator.hasErrors(issues), template.id() + ": " + issues);
        }
        // The JSON holds only a schema version, a size and one slider "s" whose step is 0, so the
        // step is the one field the validator can object to.
        GuiDefinition broken = GuiManager.fromJson("{\"schema_version\":1,\"width\":176,\"height\":166,\"sliders\":{\"s\":{\"step\":0}}}");
        List<GuiDefinitionValidator.Issue> issues = GuiManager.validate(ID, broken);
        // Both the ERROR severity and the exact path "sliders.s.step" must match, so a warning or
        // an issue on another path fails; on failure the message lists every issue.
        assertTrue(issues.stream().anyMatch(i -> i.severity() == GuiDefinitionValidator.Severity.ERROR && i.path().equals("sliders.s.step")), issues.toString());
    }

    @Test
    void savedJsonKeepsResourceLocationsAndDefaults() {
        GuiDefinition saved = CwsGuiTemplateLibrary.create("furnace");
        // Passing through canonicalizeJson as well means the canonical form must still parse back
        // with fromJson.
        GuiDefinition reloaded = GuiManager.fromJson(GuiManager.canonicalizeJson(GuiManager.toJson(saved)));
        assertEquals(saved.background, reloaded.background);
        assertEquals("furnace", reloaded.normalizedType());
        assertTrue(reloaded.isFurnaceMenu());
    }
}
