/*
 * Extends java.awt.Robot with a character-to-key table, so strings, Tab and Enter can be sent as
 * synthetic key events to whichever window has focus. typeText walks the string and routes each
 * character through pressKey with a virtual key code and a shift flag; pressTab and pressEnter use
 * the same path. Settings inherited from Robot, such as the auto-delay a caller sets, apply to
 * every press and release sent this way.
 */
package ca.solleria.pwMinder;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;

// Types text by simulating key presses on a US keyboard layout.
// Characters that cannot be typed this way cause an IllegalArgumentException.
public final class KeyboardRobot extends Robot {

  /**
   * Create a Robot
   * 
   * @throws AWTException if the platform configuration does not allow low-level input control
   */
  public KeyboardRobot() throws AWTException {
    // Robot's no-argument constructor works in the coordinate system of the primary screen.
    super();
  }

  public final void typeText(final String s) {
    // Characters are sent one at a time in string order, each as a full press and release; a null
    // argument fails on toCharArray, and an empty string sends nothing.
    char[] c = s.toCharArray();

    for (int i = 0; i < c.length; i++) {
      // The mapping is by character, not by the current keyboard locale: each case picks the
      // physical key that produces the character on a US layout and whether Shift must be held.
      switch (c[i]) {
        // Shifted symbols reuse the key of their unshifted partner; '@' becomes pressKey(VK_2,
        // true), that is, Shift+2.
        case '@':
          pressKey(KeyEvent.VK_2, true);
          break;
        case '!':
          pressKey(KeyEvent.VK_1, true);
          break;
        // '"' and '\'' share VK_QUOTE and differ only in the shift flag, as do the other paired
        // symbols such as ':' and ';' or '<' and ','.
        case '"':
          pressKey(KeyEvent.VK_QUOTE, true);
          break;
        case '#':
          pressKey(KeyEvent.VK_3, true);
          break;
        case '$':
          pressKey(KeyEvent.VK_4, true);
          break;
        case '%':
          pressKey(KeyEvent.VK_5, true);
          break;
        case '^':
          pressKey(KeyEvent.VK_6, true);
          break;
        case '&':
          pressKey(KeyEvent.VK_7, true);
          break;
        case '*':
          pressKey(KeyEvent.VK_8, true);
          break;
        case '(':
          pressKey(KeyEvent.VK_9, true);
          break;
        case ')':
          pressKey(KeyEvent.VK_0, true);
          break;
        case '_':
          pressKey(KeyEvent.VK_MINUS, true);
          break;
        case '+':
          pressKey(KeyEvent.VK_EQUALS, true);
          break;
        case '{':
          pressKey(KeyEvent.VK_OPEN_BRACKET, true);
          break;
        case '}':
          pressKey(KeyEvent.VK_CLOSE_BRACKET, true);
          break;
        case '|':
          pressKey(KeyEvent.VK_BACK_SLASH, true);
          break;
        case ':':
          pressKey(KeyEvent.VK_SEMICOLON, true);
          break;
        case '\'':
          pressKey(KeyEvent.VK_QUOTE, false);
          break;
        case '<':
          pressKey(KeyEvent.VK_COMMA, true);
          break;
        case '>':
          pressKey(KeyEvent.VK_PERIOD, true);
          break;
        case '?':
          pressKey(KeyEvent.VK_SLASH, true);
          break;
        // Upper-case letters are the letter key held with Shift; case comes only from this flag,
        // and the Caps Lock state is not read.
        case 'A':
          pressKey(KeyEvent.VK_A, true);
          break;
        case 'B':
          pressKey(KeyEvent.VK_B, true);
          break;
        case 'C':
          pressKey(KeyEvent.VK_C, true);
          break;
        case 'D':
          pressKey(KeyEvent.VK_D, true);
          break;
        case 'E':
          pressKey(KeyEvent.VK_E, true);
          break;
        case 'F':
          pressKey(KeyEvent.VK_F, true);
          break;
        case 'G':
          pressKey(KeyEvent.VK_G, true);
          break;
        case 'H':
          pressKey(KeyEvent.VK_H, true);
          break;
        case 'I':
          pressKey(KeyEvent.VK_I, true);
          break;
        case 'J':
          pressKey(KeyEvent.VK_J, true);
          break;
        case 'K':
          pressKey(KeyEvent.VK_K, true);
          break;
        case 'L':
          pressKey(KeyEvent.VK_L, true);
          break;
        case 'M':
          pressKey(KeyEvent.VK_M, true);
          break;
        case 'N':
          pressKey(KeyEvent.VK_N, true);
          break;
        case 'O':
          pressKey(KeyEvent.VK_O, true);
          break;
        case 'P':
          pressKey(KeyEvent.VK_P, true);
          break;
        case 'Q':
          pressKey(KeyEvent.VK_Q, true);
          break;
        case 'R':
          pressKey(KeyEvent.VK_R, true);
          break;
        case 'S':
          pressKey(KeyEvent.VK_S, true);
          break;
        case 'T':
          pressKey(KeyEvent.VK_T, true);
          break;
        case 'U':
          pressKey(KeyEvent.VK_U, true);
          break;
        case 'V':
          pressKey(KeyEvent.VK_V, true);
          break;
        case 'W':
          pressKey(KeyEvent.VK_W, true);
          break;
        case 'X':
          pressKey(KeyEvent.VK_X, true);
          break;
        case 'Y':
          pressKey(KeyEvent.VK_Y, true);
          break;
        case 'Z':
          pressKey(KeyEvent.VK_Z, true);
          break;
        // Lower-case letters send the same key codes as upper-case ones, without Shift.
        case 'a':
          pressKey(KeyEvent.VK_A, false);
          break;
        case 'b':
          pressKey(KeyEvent.VK_B, false);
          break;
        case 'c':
          pressKey(KeyEvent.VK_C, false);
          break;
        case 'd':
          pressKey(KeyEvent.VK_D, false);
          break;
        case 'e':
          pressKey(KeyEvent.VK_E, false);
          break;
        case 'f':
          pressKey(KeyEvent.VK_F, false);
          break;
        case 'g':
          pressKey(KeyEvent.VK_G, false);
          break;
        case 'h':
          pressKey(KeyEvent.VK_H, false);
          break;
        case 'i':
          pressKey(KeyEvent.VK_I, false);
          break;
        case 'j':
          pressKey(KeyEvent.VK_J, false);
          break;
        case 'k':
          pressKey(KeyEvent.VK_K, false);
          break;
        case 'l':
          pressKey(KeyEvent.VK_L, false);
          break;
        case 'm':
          pressKey(KeyEvent.VK_M, false);
          break;
        case 'n':
          pressKey(KeyEvent.VK_N, false);
          break;
        case 'o':
          pressKey(KeyEvent.VK_O, false);
          break;
        case 'p':
          pressKey(KeyEvent.VK_P, false);
          break;
        case 'q':
          pressKey(KeyEvent.VK_Q, false);
          break;
        case 'r':
          pressKey(KeyEvent.VK_R, false);
          break;
        case 's':
          pressKey(KeyEvent.VK_S, false);
          break;
        case 't':
          pressKey(KeyEvent.VK_T, false);
          break;
        case 'u':
          pressKey(KeyEvent.VK_U, false);
          break;
        case 'v':
          pressKey(KeyEvent.VK_V, false);
          break;
        case 'w':
          pressKey(KeyEvent.VK_W, false);
          break;
        case 'x':
          pressKey(KeyEvent.VK_X, false);
          break;
        case 'y':
          pressKey(KeyEvent.VK_Y, false);
          break;
        case 'z':
          pressKey(KeyEvent.VK_Z, false);
          break;
        // Digits use the top-row VK_0 to VK_9 codes, not the numeric keypad codes.
        case '0':
          pressKey(KeyEvent.VK_0, false);
          break;
        case '1':
          pressKey(KeyEvent.VK_1, false);
          break;
        case '2':
          pressKey(KeyEvent.VK_2, false);
          break;
        case '3':
          pressKey(KeyEvent.VK_3, false);
          break;
        case '4':
          pressKey(KeyEvent.VK_4, false);
          break;
        case '5':
          pressKey(KeyEvent.VK_5, false);
          break;
        case '6':
          pressKey(KeyEvent.VK_6, false);
          break;
        case '7':
          pressKey(KeyEvent.VK_7, false);
          break;
        case '8':
          pressKey(KeyEvent.VK_8, false);
          break;
        case '9':
          pressKey(KeyEvent.VK_9, false);
          break;
        case '-':
          pressKey(KeyEvent.VK_MINUS, false);
          break;
        case '=':
          pressKey(KeyEvent.VK_EQUALS, false);
          break;
        case '[':
          pressKey(KeyEvent.VK_OPEN_BRACKET, false);
          break;
        case ']':
          pressKey(KeyEvent.VK_CLOSE_BRACKET, false);
          break;
        case '\\':
          pressKey(KeyEvent.VK_BACK_SLASH, false);
          break;
        case ';':
          pressKey(KeyEvent.VK_SEMICOLON, false);
          break;
        case ',':
          pressKey(KeyEvent.VK_COMMA, false);
          break;
        case '.':
          pressKey(KeyEvent.VK_PERIOD, false);
          break;
        case '/':
          pressKey(KeyEvent.VK_SLASH, false);
          break;
        case ' ':
          // Space is the only whitespace character handled; a tab or newline inside the text
          // reaches the default case.
          pressKey(KeyEvent.VK_SPACE, false);
          break;
        case '`':
          pressKey(KeyEvent.VK_BACK_QUOTE, false);
          break;
        case '~':
          // '~' shares VK_BACK_QUOTE with '`' and adds Shift.
          pressKey(KeyEvent.VK_BACK_QUOTE, true);
          break;
        default:
          // Any character without a case, such as a tab, a newline or an accented letter, stops
          // typing here; keys already sent for earlier characters stay sent and are not undone.
          throw new IllegalArgumentException("Could not match character: " + c[i]);
      }
    }
  }

  public final void pressTab() {
    // Tab and Enter go through pressKey without Shift, so callers can send keys that typeText
    // itself rejects.
    pressKey(KeyEvent.VK_TAB, false);
  }

  public final void pressEnter() {
    pressKey(KeyEvent.VK_ENTER, false);
  }

  /**
   * Each key goes down and straight back up, so no key is left held between calls; with an
   * auto-delay set, every one of these events is followed by that pause.
   */
  public final void pressKey(final int keyEvent, final boolean shift) {
    if (shift == true) {
      // Shift goes down before the target key and up after it, so the key is read as shifted;
      // pressKey(VK_2, true) sends Shift down, 2 down, 2 up, Shift up.
      this.keyPress(KeyEvent.VK_SHIFT);
    }
    this.keyPress(keyEvent);
    this.keyRelease(keyEvent);
    if (shift == true) {
      this.keyRelease(KeyEvent.VK_SHIFT);
    }
  }
}
