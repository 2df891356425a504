/*
 * Types text into the focused window by turning each character into synthetic key events through
 * java.awt.Robot. typeText walks the string and hands each char to typeCharacter. typeCharacter
 * picks a virtual key code and a shift flag by the US layout and passes them to pressKey, while
 * pressTab and pressEnter call pressKey directly. Within this class pressKey is the only place
 * events are generated, always as a press then a release, wrapped in a shift press and release
 * when needed. Characters are typed as they are read, so a character with no mapping stops typing
 * partway with an exception.
 */
package ca.solleria.pwMinder;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;

/**
 * A typing robot, that extends the "normal" robot class.
 *
 */
public final class TypingRobot extends Robot {
    /**
     * Default typing speed of the robot.
     */
    public TypingRobot() throws AWTException {
    }

    /**
     * @param delay delay in Ms.
     */
    private TypingRobot(final int delay) throws AWTException {
        // Robot's constructor can fail with AWTException when the platform does not allow
        // low-level input control, and that exception is passed on to the caller.
        super();
        // Auto delay makes the robot sleep this many milliseconds after every generated event, so
        // a shifted character costs four delays and an unshifted one costs two. Robot rejects
        // values outside 0 to 60000 with IllegalArgumentException.
        setAutoDelay(delay);
    }

    /**
     * Type the text given in the string parameter "text".
     *
     * @param text the plain text (only standard US characters allowed;
     *             other characters cause an IllegalArgumentException).
     */
    public final void typeText(final String text) {
        // Calling toCharArray means a null text throws NullPointerException before any key is
        // sent, while an empty string sends nothing.
        char[] cc = text.toCharArray();
        // Characters are sent one at a time, in order. If typeCharacter throws on an unsupported
        // character, every character before it has already been typed and cannot be taken back,
        // and none after it is typed.
        for (int i = 0; i < cc.length; i++) {
            // Each char is one UTF-16 unit, so a character outside the Basic Multilingual Plane
            // arrives as two surrogates, and the first of them already hits the default branch.
            typeCharacter(cc[i]);
        }
    }

    /**
     * Tab and Enter are not in typeCharacter's table, so they are sent through pressKey directly
     * as unshifted key codes.
     */
    public final void pressTab() {
        pressKey(KeyEvent.VK_TAB, false);
    }

    /**
     * Like pressTab, this produces exactly two events: Enter down, then Enter up.
     */
    public final void pressEnter() {
        pressKey(KeyEvent.VK_ENTER, false);
    }

    /**
     * Types a single character via its key code, with shift where needed.
     *
     * @param chr the character to type
     */
    private void typeCharacter(char chr) {
        // Maps each character to a Java virtual key code plus shift, following the US keyboard
        // layout. Letters use their upper-case ASCII code (VK_A is 0x41), and digits use 0x30 to
        // 0x39. Shifted symbols reuse the key they share, so '!' is VK_1 with shift. On other
        // layouts the same codes can produce different characters. Characters not listed, such as
        // tab or newline, fall to the default branch.
        switch (chr) {
            case '!':
                pressKey(0x31, true);
                break;
            case '1':
                pressKey(0x31, false);
                break;
            case '@':
                pressKey(0x32, true);
                break;
            case '2':
                pressKey(0x32, false);
                break;
            case '#':
                pressKey(0x33, true);
                break;
            case '3':
                pressKey(0x33, false);
                break;
            case '$':
                pressKey(0x34, true);
                break;
            case '4':
                pressKey(0x34, false);
                break;
            case '%':
                pressKey(0x35, true);
                break;
            case '5':
                pressKey(0x35, false);
                break;
            case '^':
                pressKey(0x36, true);
                break;
            case '6':
                pressKey(0x36, false);
                break;
            case '&':
                pressKey(0x37, true);
                break;
            case '7':
                pressKey(0x37, false);
                break;
            case '*':
                pressKey(0x38, true);
                break;
            case '8':
                pressKey(0x38, false);
                break;
            case '(':
                pressKey(0x39, true);
                break;
            case '9':
                pressKey(0x39, false);
                break;
            // On the US digit row ')' sits above '0', not after '9', so it reuses 0x30 rather than
            // continuing the rising codes of the symbols above it.
            case ')':
                pressKey(0x30, true);
                break;
            case '0':
                pressKey(0x30, false);
                break;
            // 0x2D and 0x3D are VK_MINUS and VK_EQUALS, the two keys to the right of the digit
            // row, with '_' and '+' as their shifted forms.
            case '_':
                pressKey(0x2D, true);
                break;
            case '-':
                pressKey(0x2D, false);
                break;
            case '+':
                pressKey(0x3D, true);
                break;
            case '=':
                pressKey(0x3D, false);
                break;

            // Letter cases follow the keyboard rows rather than alphabetical order. Together, the
            // three row groups cover all 26 letters in both cases, with shift choosing the
            // capital.
            case 'q':
                pressKey(0x51, false);
                break;
            case 'w':
                pressKey(0x57, false);
                break;
            case 'e':
                pressKey(0x45, false);
                break;
            case 'r':
                pressKey(0x52, false);
                break;
            case 't':
                pressKey(0x54, false);
                break;
            case 'y':
                pressKey(0x59, false);
                break;
            case 'u':
                pressKey(0x55, false);
                break;
            case 'i':
                pressKey(0x49, false);
                break;
            case 'o':
                pressKey(0x4F, false);
                break;
            case 'p':
                pressKey(0x50, false);
                break;
            case 'Q':
                pressKey(0x51, true);
                break;
            case 'W':
                pressKey(0x57, true);
                break;
            case 'E':
                pressKey(0x45, true);
                break;
            case 'R':
                pressKey(0x52, true);
                break;
            case 'T':
                pressKey(0x54, true);
                break;
            case 'Y':
                pressKey(0x59, true);
                break;
            case 'U':
                pressKey(0x55, true);
                break;
            case 'I':
                pressKey(0x49, true);
                break;
            case 'O':
                pressKey(0x4F, true);
                break;
            case 'P':
                pressKey(0x50, true);
                break;

            // 0x5B, 0x5D and 0x5C are VK_OPEN_BRACKET, VK_CLOSE_BRACKET and VK_BACK_SLASH, and the
            // braces and pipe are their shifted forms.
            case '{':
                pressKey(0x5B, true);
                break;
            case '[':
                pressKey(0x5B, false);
                break;
            case '}':
                pressKey(0x5D, true);
                break;
            case ']':
                pressKey(0x5D, false);
                break;
            case '|':
                pressKey(0x5C, true);
                break;
            case '\\':
                pressKey(0x5C, false);
                break;

            case 'a':
                pressKey(0x41, false);
                break;
            case 's':
                pressKey(0x53, false);
                break;
            case 'd':
                pressKey(0x44, false);
                break;
            case 'f':
                pressKey(0x46, false);
                break;
            case 'g':
                pressKey(0x47, false);
                break;
            case 'h':
                pressKey(0x48, false);
                break;
            case 'j':
                pressKey(0x4A, false);
                break;
            case 'k':
                pressKey(0x4B, false);
                break;
            case 'l':
                pressKey(0x4C, false);
                break;
            case 'A':
                pressKey(0x41, true);
                break;
            case 'S':
                pressKey(0x53, true);
                break;
            case 'D':
                pressKey(0x44, true);
                break;
            case 'F':
                pressKey(0x46, true);
                break;
            case 'G':
                pressKey(0x47, true);
                break;
            case 'H':
                pressKey(0x48, true);
                break;
            case 'J':
                pressKey(0x4A, true);
                break;
            case 'K':
                pressKey(0x4B, true);
                break;
            case 'L':
                pressKey(0x4C, true);
                break;

            // ':' uses the literal 0x3B while ';' uses KeyEvent.VK_SEMICOLON, which has the same
            // value, so both send the same key and differ only in shift.
            case ':':
                pressKey(0x3B, true);
                break;
            case ';':
                pressKey(KeyEvent.VK_SEMICOLON, false);
                break;
            // 0xDE is VK_QUOTE, which gives the apostrophe unshifted and the double quote when
            // shifted.
            case '"':
                pressKey(0xDE, true);
                break;
            case '\'':
                pressKey(0xDE, false);
                break;
            case 'z':
                pressKey(0x5A, false);
                break;
            case 'x':
                pressKey(0x58, false);
                break;
            case 'c':
                pressKey(0x43, false);
                break;
            case 'v':
                pressKey(0x56, false);
                break;
            case 'b':
                pressKey(0x42, false);
                break;
            case 'n':
                pressKey(0x4E, false);
                break;
            case 'm':
                pressKey(0x4D, false);
                break;
            case 'Z':
                pressKey(0x5A, true);
                break;
            case 'X':
                pressKey(0x58, true);
                break;
            case 'C':
                pressKey(0x43, true);
                break;
            case 'V':
                pressKey(0x56, true);
                break;
            case 'B':
                pressKey(0x42, true);
                break;
            case 'N':
                pressKey(0x4E, true);
                break;
            case 'M':
                pressKey(0x4D, true);
                break;

            // 0x2C, 0x2E and 0x2F are VK_COMMA, VK_PERIOD and VK_SLASH, and '<', '>' and '?' are
            // their shifted forms.
            case '<':
                pressKey(0x2C, true);
                break;
            case '.':
                pressKey(0x2E, false);
                break;
            case ',':
                pressKey(0x2C, false);
                break;
            case '>':
                pressKey(0x2E, true);
                break;
            case '/':
                pressKey(0x2F, false);
                break;
            case '?':
                pressKey(0x2F, true);
                break;

            // 0x20 is VK_SPACE. Space is the only whitespace handled here, so tabs and newlines
            // inside text throw and can be sent with pressTab or pressEnter instead.
            case ' ':
                pressKey(0x20, false);
                break;

            // 0xC0 is VK_BACK_QUOTE.
            case '`':
                pressKey(0xC0, false);
                break;
            case '~':
                pressKey(0xC0, true);
                break;

            // Any other char, such as an accented letter or a control character, ends with this
            // exception, and the keys already sent for earlier characters stay sent.
            default:
                throw new IllegalArgumentException("Could not match character: " + chr);
        }
    }

    /**
     * Presses and releases (shift+) key1
     *
     * @param key1  key code to press
     * @param shift whether to shift the key before pressing
     */
    final void pressKey(final int key1, final boolean shift) {
        // Shift goes down first so the key press below is seen as shifted. For 'A' the events are
        // Shift down, 0x41 down, 0x41 up, Shift up.
        if (shift) {
            keyPress(KeyEvent.VK_SHIFT);
        }
        keyPress(key1);
        keyRelease(key1);
        // Shift is let go last, after the key's release, so it is held for the whole keystroke. If
        // this release were skipped, shift would stay down and change every later key.
        if (shift) {
            keyRelease(KeyEvent.VK_SHIFT);
        }
    }
}
