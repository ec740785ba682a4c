package dortavan.graphics;

import java.awt.Color;

/**
 * DRes class is the base of the project resource classes ("Resource", written by
 * bridge.ResourceGenerator from the resource sheet, and TSRes). Its
 * <code>doInitialize</code> registers the colors, fill and line styles and fonts of the
 * project and sets the colors of the input fields below; DortavanEnv calls
 * <code>initialize</code> when it takes the resource and <code>doClear</code> when it
 * drops it.
 *
 */
public class DRes {

  /**
   * blink speed of the generated blink colors: index into the counts of Ticker.start
   */
  public static final int FAST_BLINK = 0;

  /**
   * dash patterns of the LINESTYLE names of the resource sheet
   */
  public static final int[] LINE_DASH = {8, 4};
  public static final int[] LINE_DOT = {2, 2};
  /**
   * Lengths alternate dash and gap. E.g. {8, 3, 2, 3} repeats every 16: dash 8, gap 3, dot 2, gap
   * 3.
   */
  public static final int[] LINE_DASHDOT = {8, 3, 2, 3};
  public static final int[] LINE_DASHDOTDOT = {8, 3, 2, 3, 2, 3};

  // color of the unconnected links
  public static Color UNDEF_LINK_COLOR = Color.blue;
  // 設定可能フィールド色
  public static Color WRITABLE_COLOR = new Color(0x8C, 0xC8, 0xA0);
  public static Color WRITABLE_STRING_COLOR = Color.black;
  // 設定不可能フィールド色
  public static Color UNWRITABLE_COLOR = new Color(0x8C, 0xC8, 0xA0);
  public static Color UNWRITABLE_STRING_COLOR = Color.black;
  // 入力中フィールド色
  public static Color INPUTTING_COLOR = Color.gray;
  public static Color INPUTTING_STRING_COLOR = Color.black;
  // 入力確定フィールド色
  public static Color INPUTTED_COLOR = Color.green;
  public static Color INPUTTED_STRING_COLOR = Color.black;
  // 入力エラー発生色
  public static Color INPUT_ERROR_COLOR = new Color(0x8C, 0xC8, 0xA0);
  public static Color INPUT_ERROR_STRING_COLOR = Color.red;
  // 送信エラー発生色
  public static Color SEND_ERROR_COLOR = new Color(0x8C, 0xC8, 0xA0);
  public static Color SEND_ERROR_STRING_COLOR = new Color(0xFF, 0x30, 0x00);
  // 送信チェックエラー発生色
  public static Color SEND_CHECK_ERROR_COLOR = new Color(0x8C, 0xC8, 0xA0);
  public static Color SEND_CHECK_ERROR_STRING_COLOR = new Color(0xFF, 0x30, 0x00);
  // 操作禁止色
  public static Color INHIBIT_COLOR = Color.yellow;
  // インタロック色
  public static Color OTHER_INHIBIT_COLOR = Color.red;

  /**
   * Constructor DRes
   *
   */
  public DRes() {
  } // DRes

  /**
   * initialize method
   *
   */
  public void initialize() {
    // Kept apart from doInitialize so the subclasses override only doInitialize and callers keep
    // one entry point.
    doInitialize();
  } // initialize

  /**
   * doInitialize method. The generated classes override it; this one sets the
   * fundamental resources: the field colors above, as the generator writes them.
   *
   */
  public void doInitialize() {
    // Same values as the declarations, so a second initialize restores the defaults after a
    // subclass or an earlier project changed them.
    UNDEF_LINK_COLOR = Color.blue;
    WRITABLE_COLOR = new Color(0x8C, 0xC8, 0xA0);
    WRITABLE_STRING_COLOR = Color.black;
    UNWRITABLE_COLOR = new Color(0x8C, 0xC8, 0xA0);
    UNWRITABLE_STRING_COLOR = Color.black;
    INPUTTING_COLOR = Color.gray;
    INPUTTING_STRING_COLOR = Color.black;
    INPUTTED_COLOR = Color.green;
    INPUTTED_STRING_COLOR = Color.black;
    INPUT_ERROR_COLOR = new Color(0x8C, 0xC8, 0xA0);
    INPUT_ERROR_STRING_COLOR = Color.red;
    SEND_ERROR_COLOR = new Color(0x8C, 0xC8, 0xA0);
    SEND_ERROR_STRING_COLOR = new Color(0xFF, 0x30, 0x00);
    SEND_CHECK_ERROR_COLOR = new Color(0x8C, 0xC8, 0xA0);
    SEND_CHECK_ERROR_STRING_COLOR = new Color(0xFF, 0x30, 0x00);
    INHIBIT_COLOR = Color.yellow;
    OTHER_INHIBIT_COLOR = Color.red;
  } // doInitialize

  /**
   * doClear method. Runs the static <code>clear</code> of the actual class, so a
   * subclass that hides <code>clear</code> (TSRes) keeps the common tables.
   *
   */
  public void doClear() {
    try {
      // Static methods are hidden, not overridden, so a plain clear() here would always run
      // DRes.clear. Reflection finds the clear of the runtime class, or the inherited one.
      getClass().getMethod("clear").invoke(null);
    } catch (Exception ex) {
      // Also reached when the subclass clear throws; DRes.clear then runs as well.
      clear();
    }
  } // doClear

  /**
   * clear method. Forgets the registered colors, fonts and line styles.
   *
   */
  public static void clear() {
    DColor.clear();
    DFont.clear();
    DLineStyle.clear();
  } // clear

} // DRes
