/*
 * A plain-text editor for menu JSON. Its whole editing state is one text String plus a cursor and
 * anchor offset. Keys, typed characters and clicks change that state through replaceSelection and
 * the move helpers, and each of these ends in ensureCursorVisible so firstLine and
 * horizontalScroll follow the caret. Lines are never stored: lines() splits the text again each
 * time hit-testing, scrolling or drawing needs them. Format and Validate run the text through
 * GuiManager, and Apply hands the text to the apply consumer only after a validation with no
 * errors, then goes back to the parent screen.
 */
package net.jalsanex.corewithstuff.client;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.jalsanex.corewithstuff.gui.data.GuiDefinition;
import net.jalsanex.corewithstuff.gui.data.GuiDefinitionValidator;
import net.jalsanex.corewithstuff.gui.data.GuiManager;
import org.lwjgl.glfw.GLFW;

public final class CwsJsonEditorScreen extends Screen {
  private final Screen parent;
  private final Consumer<String> apply;

  private String text;
  /**
   * Character offsets into text, held within 0..text.length(). The selection is the range between
   * them in either order, and it is empty when they are equal.
   */
  private int cursor, anchor;
  private int firstLine;
  private int horizontalScroll;
  /**
   * The column that Up and Down aim for. -1 means none is set, so the next vertical move takes the
   * caret's current column. Clicks, edits and horizontal or Home/End moves reset it, so a run of
   * vertical moves keeps its column across shorter lines.
   */
  private int preferredColumn = -1;
  private String status = "";
  private boolean statusError;

  /**
   * The editor rectangle in pixels, set in m_7856_ and read by hit-testing, scrolling and drawing.
   * Until m_7856_ runs, all four are zero.
   */
  private int editorLeft, editorTop, editorRight, editorBottom;
  private int topBarHeight;

  public CwsJsonEditorScreen(Screen parent, String initialJson, Consumer<String> apply) {
    super(Component.m_237113_("CWS JSON Editor"));
    this.parent = parent;
    // Null input starts from "{}". CRLF and lone CR become '\n', so lines() only has to split on
    // one character. The caret starts at the end with an empty selection.
    this.text = initialJson == null ? "{}" : initialJson.replace("\r\n", "\n").replace('\r', '\n');
    this.apply = apply;
    this.cursor = this.text.length();
    this.anchor = cursor;
  }

  @Override
  protected void m_7856_() {
    m_169413_();
    // Below 420 the buttons go into two rows (y 8 and y 34), so the top bar is taller. The editor
    // starts 4 px below the bar and leaves 34 px at the bottom.
    topBarHeight = f_96543_ < 420 ? 92 : 66;
    // The side margin is one sixteenth of f_96543_, clamped to 8..24. For example, 640 gives 40,
    // which is clamped to 24.
    editorLeft = Math.max(8, Math.min(24, f_96543_ / 16));
    editorTop = topBarHeight + 4;
    editorRight = f_96543_ - editorLeft;
    editorBottom = f_96544_ - 34;
    // The layout values have just changed, so the scroll is recomputed against the new editor
    // size.
    ensureCursorVisible();

    final int g = 6;
    if (f_96543_ < 420) {
      // Two buttons per row with a 6 px gap. For example, 400 gives (400-30)/2 = 185 each, and the
      // second button starts at 18+185 = 203.
      int half = Math.max(44, (f_96543_ - 30) / 2);
      m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Apply"), b -> applyAndClose()).bounds(12, 8, half, 20).build());
      m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Cancel"), b -> m_7379_()).bounds(18 + half, 8, half, 20).build());
      m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Format"), b -> formatJson()).bounds(12, 34, half, 20).build());
      m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Validate"), b -> validateJson()).bounds(18 + half, 34, half, 20).build());
    } else {
      // Four buttons with three 6 px gaps inside 12 px margins; for example, 640 gives
      // (640-24-18)/4 = 149. Cancel takes the width left up to 12 px from the edge, with at least
      // 42.
      int each = Math.max(54, (f_96543_ - 24 - g * 3) / 4);
      int x = 12;
      m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Apply"), b -> applyAndClose()).bounds(x, 8, each, 20).build()); x += each + g;
      m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Format"), b -> formatJson()).bounds(x, 8, each, 20).build()); x += each + g;
      m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Validate"), b -> validateJson()).bounds(x, 8, each, 20).build()); x += each + g;
      m_142416_(CwsStudioButton.studioBuilder(Component.m_237113_("Cancel"), b -> m_7379_()).bounds(x, 8, Math.max(42, f_96543_ - 12 - x), 20).build());
    }
  }

  /**
   * Reformats without schema checks. Any RuntimeException leaves text untouched and shows its
   * message. The caret keeps its numeric offset, clamped to the new length, so after reformatting
   * it can sit elsewhere in the content, and the selection is dropped.
   */
  private void formatJson() {
    try {
      this.text = GuiManager.canonicalizeJson(text);
      this.cursor = Math.min(cursor, text.length());
      this.anchor = cursor;
      ensureCursorVisible();
      status = "Formatted and normalized valid CWS JSON.";
      statusError = false;
    } catch (RuntimeException exception) {
      setError("JSON error: " + safe(exception));
    }
  }

  /**
   * Canonicalizes, parses and validates the text under a fixed designer_preview id. Text is
   * replaced by the canonical form only when no issue has ERROR severity, so a failed check leaves
   * the typed text as it was. Every non-error issue counts as a warning: 5 issues with 2 errors
   * report "2 error(s), 3 warning(s)" plus the path and message of the first error.
   */
  private boolean validateJson() {
    try {
      String canonical = GuiManager.canonicalizeJson(text);
      GuiDefinition definition = GuiManager.fromJson(canonical);
      List<GuiDefinitionValidator.Issue> issues = GuiManager.validate(new ResourceLocation("corewithstuff", "designer_preview"), definition);
      long errors = issues.stream().filter(issue -> issue.severity() == GuiDefinitionValidator.Severity.ERROR).count();
      long warnings = issues.size() - errors;
      if (errors > 0) {
        var first = issues.stream().filter(i -> i.severity() == GuiDefinitionValidator.Severity.ERROR).findFirst().orElse(null);
        setError(errors + " error(s), " + warnings + " warning(s): " + (first == null ? "Unknown error" : first.path() + " — " + first.message()));
        return false;
      }
      this.text = canonical;
      this.cursor = Math.min(cursor, text.length());
      this.anchor = cursor;
      ensureCursorVisible();
      status = "Valid, canonical, round-trip-safe CWS menu JSON" + (warnings == 0 ? "." : " with " + warnings + " warning(s).");
      statusError = false;
      return true;
    } catch (RuntimeException exception) {
      setError("JSON error: " + safe(exception));
      return false;
    }
  }

  /**
   * On success the consumer receives the canonical text that validateJson has just stored. On
   * failure the screen stays open and shows the error in the status bar.
   */
  private void applyAndClose() {
    if (!validateJson()) return;
    apply.accept(text);
    f_96541_.m_91152_(parent);
  }

  private void setError(String message) { status = message; statusError = true; }
  /**
   * Escape and the Cancel button both end up here and return to the parent without calling apply,
   * so any edits are discarded.
   */
  @Override public void m_7379_() { f_96541_.m_91152_(parent); }

  @Override
  public boolean m_6375_(double mouseX, double mouseY, int button) {
    if (button == 0 && inside(mouseX, mouseY, editorLeft, editorTop, editorRight, editorBottom)) {
      List<Line> lines = lines();
      int lineHeight = 10;
      // Rows are 10 px tall, begin 4 px below editorTop and are offset by firstLine; clicks below
      // the last line pick the last line. For example, firstLine 5 and a click 27 px below
      // editorTop gives 5 + 23/10 = 7.
      int line = Mth.m_14045_(firstLine + ((int) mouseY - editorTop - 4) / lineHeight, 0, Math.max(0, lines.size() - 1));
      Line ln = lines.get(line);
      // 42 px gutter holds the line numbers
      int x = (int) mouseX - editorLeft - 42 + horizontalScroll;
      // Walks forward while the width of the prefix through the next character is still left of x.
      // The caret therefore lands before the first character whose right edge reaches the click,
      // and a click in the gutter gives column 0.
      int column = 0;
      while (column < ln.text.length() && f_96547_.m_92895_(ln.text.substring(0, column + 1)) < x) column++;
      cursor = Math.min(text.length(), ln.start + column);
      // While Screen.m_96638_() is true the anchor stays where it is, so the click extends the
      // selection.
      if (!Screen.m_96638_()) anchor = cursor;
      preferredColumn = -1;
      return true;
    }
    return super.m_6375_(mouseX, mouseY, button);
  }

  @Override
  public boolean m_6050_(double mouseX, double mouseY, double delta) {
    if (inside(mouseX, mouseY, editorLeft, editorTop, editorRight, editorBottom)) {
      int visible = Math.max(1, (editorBottom - editorTop - 8) / 10);
      // Each wheel event scrolls three lines, using only the sign of delta. The top line is
      // clamped so the last page still fills the view: 40 lines with 20 visible allow firstLine
      // 0..20. The caret does not move, so it can scroll out of view.
      firstLine = Mth.m_14045_(firstLine - (int) Math.signum(delta) * 3, 0, Math.max(0, lines().size() - visible));
      return true;
    }
    return super.m_6050_(mouseX, mouseY, delta);
  }

  @Override
  public boolean m_5534_(char codePoint, int modifiers) {
    // Control characters are refused here. Newline and tab arrive through m_7933_, which adds
    // indentation or two spaces.
    if (Character.isISOControl(codePoint)) return false;
    replaceSelection(Character.toString(codePoint));
    return true;
  }

  @Override
  public boolean m_7933_(int key, int scancode, int modifiers) {
    boolean shift = Screen.m_96638_();
    // While Screen.m_96637_() is true, only the six listed keys are consumed here. Other keys fall
    // through to the switch, so Enter still inserts a newline.
    if (Screen.m_96637_()) {
      if (key == GLFW.GLFW_KEY_A) { anchor = 0; cursor = text.length(); return true; }
      if (key == GLFW.GLFW_KEY_C) { copySelection(); return true; }
      // With an empty selection nothing is copied, and deleting the empty range leaves text
      // unchanged.
      if (key == GLFW.GLFW_KEY_X) { copySelection(); replaceSelection(""); return true; }
      // Pasted CRLF is turned into '\n' so pasted lines split the same way as typed ones.
      if (key == GLFW.GLFW_KEY_V) { replaceSelection(Minecraft.m_91087_().f_91068_.m_90876_().replace("\r\n", "\n")); return true; }
      if (key == GLFW.GLFW_KEY_S) { applyAndClose(); return true; }
      if (key == GLFW.GLFW_KEY_F) { formatJson(); return true; }
    }
    switch (key) {
      case GLFW.GLFW_KEY_ESCAPE -> { m_7379_(); return true; }
      // Keeps the current line's indentation and adds one level after an opening bracket.
      case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> { replaceSelection("\n" + currentIndent()); return true; }
      case GLFW.GLFW_KEY_TAB -> { replaceSelection("  "); return true; }
      case GLFW.GLFW_KEY_BACKSPACE -> { backspace(); return true; }
      case GLFW.GLFW_KEY_DELETE -> { delete(); return true; }
      case GLFW.GLFW_KEY_RIGHT -> { moveHorizontal(1, shift); return true; }
      case GLFW.GLFW_KEY_LEFT -> { moveHorizontal(-1, shift); return true; }
      case GLFW.GLFW_KEY_DOWN -> { moveVertical(1, shift); return true; }
      case GLFW.GLFW_KEY_UP -> { moveVertical(-1, shift); return true; }
      case GLFW.GLFW_KEY_HOME -> { moveLineEdge(false, shift); return true; }
      case GLFW.GLFW_KEY_END -> { moveLineEdge(true, shift); return true; }
    }
    return super.m_7933_(key, scancode, modifiers);
  }

  /**
   * Takes the leading spaces and tabs of the caret's line, with each tab counted as two spaces.
   * Two more spaces are added if the last non-whitespace character before the caret is '{' or '['.
   * For example, a caret after `  "a": [` gives four spaces.
   */
  private String currentIndent() {
    // Searching from cursor-1 finds this line's own '\n' even when the caret sits just after it.
    // With no earlier '\n', lastIndexOf returns -1 and lineStart becomes 0.
    int lineStart = text.lastIndexOf('\n', Math.max(0, cursor - 1)) + 1;
    int end = lineStart;
    while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
    String indent = text.substring(lineStart, end).replace("\t", "  ");
    // Look at the last non-whitespace character before the cursor; open brackets add one level
    int previous = cursor - 1;
    while (previous >= lineStart && Character.isWhitespace(text.charAt(previous))) previous--;
    // If the caret's line is blank up to the caret, previous ends on the earlier '\n' or at -1,
    // and neither adds a level.
    if (previous >= 0 && (text.charAt(previous) == '{' || text.charAt(previous) == '[')) indent += "  ";
    return indent;
  }

  private void copySelection() {
    int a = Math.min(cursor, anchor), b = Math.max(cursor, anchor);
    if (a != b) Minecraft.m_91087_().f_91068_.m_90911_(text.substring(a, b));
  }

  /**
   * The single edit path. It swaps the range between cursor and anchor for the replacement and
   * leaves the caret just after the inserted text with no selection. An empty replacement deletes,
   * and an empty selection inserts at the caret.
   */
  private void replaceSelection(String replacement) {
    int a = Math.min(cursor, anchor), b = Math.max(cursor, anchor);
    text = text.substring(0, a) + replacement + text.substring(b);
    cursor = a + replacement.length();
    anchor = cursor;
    preferredColumn = -1;
    ensureCursorVisible();
  }

  /**
   * With no selection, moving the anchor one character left turns backspace into a one-character
   * replaceSelection. At offset 0 nothing happens.
   */
  private void backspace() {
    if (cursor != anchor) { replaceSelection(""); return; }
    if (cursor <= 0) return;
    anchor = cursor - 1;
    replaceSelection("");
  }

  private void delete() {
    if (cursor != anchor) { replaceSelection(""); return; }
    if (cursor >= text.length()) return;
    // Mirrors backspace to the right; at the end of text nothing is deleted.
    anchor = cursor + 1;
    replaceSelection("");
  }

  private void moveHorizontal(int amount, boolean select) {
    // The caret moves one character from its own position, clamped to the ends of the text.
    // Without select, the selection collapses onto the new caret.
    cursor = Mth.m_14045_(cursor + amount, 0, text.length());
    if (!select) anchor = cursor;
    preferredColumn = -1;
    ensureCursorVisible();
  }

  private void moveVertical(int amount, boolean select) {
    List<Line> lines = lines();
    int current = lineForIndex(lines, cursor);
    Line line = lines.get(current);
    int column = cursor - line.start;
    if (preferredColumn < 0) preferredColumn = column;
    // The target line is clamped, so Up on the first line keeps the caret on that line at the
    // preferred column. Going down from column 12 through a 3-character line lands at 3, then at
    // 12 again on a longer line.
    int next = Mth.m_14045_(current + amount, 0, lines.size() - 1);
    Line target = lines.get(next);
    cursor = target.start + Math.min(preferredColumn, target.text.length());
    if (!select) anchor = cursor;
    ensureCursorVisible();
  }

  private void moveLineEdge(boolean end, boolean select) {
    List<Line> lines = lines();
    Line line = lines.get(lineForIndex(lines, cursor));
    // End is the offset just before the line's '\n'. Home is its first character, and leading
    // spaces are not skipped.
    cursor = end ? line.start + line.text.length() : line.start;
    if (!select) anchor = cursor;
    preferredColumn = -1;
    ensureCursorVisible();
  }

  private void ensureCursorVisible() {
    List<Line> currentLines = lines();
    int line = lineForIndex(currentLines, cursor);
    // Uses the same row count as renderTextArea: 10 px rows with 4 px of padding above and below,
    // and at least one row.
    int visible = Math.max(1, (editorBottom - editorTop - 8) / 10);
    if (line < firstLine) firstLine = line;
    else if (line >= firstLine + visible) firstLine = line - visible + 1;

    Line current = currentLines.get(line);
    int column = Math.max(0, Math.min(current.text.length(), cursor - current.start));
    int caretWidth = f_96547_.m_92895_(current.text.substring(0, column));
    // The text width leaves out the 42 px gutter and 8 px of padding, with a minimum of 16.
    int visibleWidth = Math.max(16, editorRight - editorLeft - 42 - 8);
    if (caretWidth < horizontalScroll) horizontalScroll = caretWidth;
    else if (caretWidth > horizontalScroll + visibleWidth) horizontalScroll = caretWidth - visibleWidth;
    horizontalScroll = Math.max(0, horizontalScroll);
  }

  @Override
  public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    m_280273_(graphics);
    CwsStudioTheme.screen(graphics, f_96543_, f_96544_);
    CwsStudioTheme.topBar(graphics, f_96543_, topBarHeight);
    int titleY = CwsStudioTheme.toolbarTitleY(topBarHeight);
    CwsStudioTheme.drawMarquee(graphics, f_96547_, f_96539_.getString(), 14, f_96543_ - 14, titleY, CwsStudioTheme.TEXT, false, true);
    // A 1 px frame, drawn as a larger rectangle beneath the editor fill.
    graphics.m_280509_(editorLeft - 1, editorTop - 1, editorRight + 1, editorBottom + 1, 0xFF686C78);
    graphics.m_280509_(editorLeft, editorTop, editorRight, editorBottom, 0xFF151820);
    graphics.m_280588_(editorLeft, editorTop, editorRight, editorBottom);
    // m_280588_ and m_280618_ surround the text drawing, and the finally runs the second call even
    // if renderTextArea throws. The status bar and buttons are drawn only after that.
    try { renderTextArea(graphics); } finally { graphics.m_280618_(); }
    CwsStudioTheme.statusBar(graphics, f_96547_, status.isBlank() ? "Editing canonical CWS JSON." : status, statusError, f_96543_, f_96544_, "Ctrl+S Apply · Ctrl+F Format · Tab inserts spaces");
    super.m_88315_(graphics, mouseX, mouseY, partialTick);
  }

  private void renderTextArea(GuiGraphics graphics) {
    List<Line> lines = lines();
    int gutter = 42;
    int lineHeight = 10;
    int visible = Math.max(1, (editorBottom - editorTop - 8) / lineHeight);
    int a = Math.min(cursor, anchor), b = Math.max(cursor, anchor);
    for (int i = 0; i < visible && firstLine + i < lines.size(); i++) {
      int lineIndex = firstLine + i;
      Line line = lines.get(lineIndex);
      int y = editorTop + 4 + i * lineHeight;
      graphics.m_280056_(f_96547_, Integer.toString(lineIndex + 1), editorLeft + 4, y, 0xFF666D7E, false);
      int textX = editorLeft + gutter - horizontalScroll;
      // Intersects the selection with this line's characters. The '\n' itself is never shaded, so
      // a selection that ends at the start of a line draws nothing on that line.
      int selStart = Math.max(a, line.start), selEnd = Math.min(b, line.start + line.text.length());
      if (selStart < selEnd) {
        int x1 = textX + f_96547_.m_92895_(line.text.substring(0, selStart - line.start));
        int x2 = textX + f_96547_.m_92895_(line.text.substring(0, selEnd - line.start));
        graphics.m_280509_(x1, y - 1, x2, y + 9, 0xAA355A88);
      }
      graphics.m_280056_(f_96547_, line.text, textX, y, 0xFFE4E8F2, false);
      // The caret is drawn only on its own line, and only during alternate 500 ms periods of the
      // system clock, so it blinks.
      if (lineIndex == lineForIndex(lines, cursor) && System.currentTimeMillis() / 500 % 2 == 0) {
        int col = Math.min(line.text.length(), cursor - line.start);
        int caretX = textX + f_96547_.m_92895_(line.text.substring(0, Math.max(0, col)));
        graphics.m_280509_(caretX, y - 1, caretX + 1, y + 9, CwsStudioTheme.TEXT);
      }
    }
  }

  /**
   * Splits text on '\n' into lines that hold their start offset and exclude the '\n'. n newlines
   * give n+1 lines, so a trailing '\n' adds an empty last line. For example, "a\nbc" gives (0,"a")
   * and (2,"bc").
   */
  private List<Line> lines() {
    List<Line> result = new ArrayList<>();
    int start = 0;
    for (int i = 0; i <= text.length(); i++) {
      if (i == text.length() || text.charAt(i) == '\n') {
        result.add(new Line(start, text.substring(start, i)));
        start = i + 1;
      }
    }
    if (result.isEmpty()) result.add(new Line(0, ""));
    return result;
  }

  /**
   * Returns the first line whose end offset reaches the index. An offset sitting on a '\n'
   * therefore belongs to the line before it. Offsets past the end fall back to the last line.
   */
  private static int lineForIndex(List<Line> lines, int index) {
    for (int i = 0; i < lines.size(); i++) {
      Line line = lines.get(i);
      if (index <= line.start + line.text.length()) return i;
    }
    return Math.max(0, lines.size() - 1);
  }

  private static boolean inside(double x, double y, int l, int t, int r, int b) { return x >= l && x < r && y >= t && y < b; }
  /**
   * Falls back to the exception's simple class name when its message is null.
   */
  private static String safe(Throwable throwable) { String m = throwable.getMessage(); return m == null ? throwable.getClass().getSimpleName() : m; }
  private record Line(int start, String text) {}
}
