/*
 * Rewrites a Java source line by line. Lines containing "comp", "link" or "action" together with
 * "= new" are held back and written just before the next line starting with "}". Once more than
 * maximumMethodSize counted lines have been written, the current method is closed with a call to a
 * new private initN() method, which takes the rest of the output. spread checks the source and
 * destination first and, in command-line mode, asks on the console before overwriting; copy makes
 * the same checks and copies the lines unchanged. Every error surfaces as an IOException thrown
 * through abort.
 */
package dortavan.app;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

/**
 * A class to extract sheet information from sources file.
 */
public class JavaFileSpreader {

  public static void main(String[] args) {
    // Exactly two arguments are needed; command-line mode is switched on so that an existing
    // destination triggers the overwrite prompt.
    if (args.length != 2) {
      System.out.println("Usage: java dortavan.app.SheetExtractor <source file> <destination file>");
    } else {
      setCmdLine(true);
      try {
        spread(args[0], args[1]);
      } catch (IOException e) {
        System.out.println(e.getMessage());
      }
    }
  }

  /**
   * 分割前のメソッドの最大行数。
   */
  private static final int DEFAULT_MAXIMUM_METHOD_SIZE = 3000;
  private static int maximumMethodSize = DEFAULT_MAXIMUM_METHOD_SIZE;
  /**
   * Zero and negative sizes are ignored, so the limit is always at least 1.
   */
  public static void setMaximumMethodSize(int size) {
    if (size > 0) maximumMethodSize = size;
  }

  /**
   * command line mode.
   */
  private static boolean cmdLine = false;
  /**
   * A static flag, so it affects every later spread or copy call in the same JVM.
   */
  public static void setCmdLine(boolean value) { cmdLine = value; }
  public static boolean isCmdLine() { return cmdLine; }

  /**
   * Java Sourceを分割する。
   * - メソッド中の行数が上限を超えた際，メソッドを分割する。
   * - コンストラクタの宣言をメソッドの末尾に置く。
   *
   * @param from_name 元ファイル名
   * @param to_name          出力ファイル名
   */
  public static void spread(String from_name, String to_name)
  throws IOException {
    spread(new File(from_name), new File(to_name));
  }

  /**
   * Java Sourceを分割する。
   * 元ファイルと同じディレクトリのtemp.java.orgに出力する。
   *
   * @param file 元ファイル
   */
  public static void spread(File file)
  throws IOException {
    // The output goes next to the source; for a name with no parent directory, File(null, child)
    // resolves the name like the single-argument constructor does.
    File temp = new File(file.getParent(), "temp.java.org");
    spread(file, temp);
  }

  /**
   * Java Sourceを分割する。
   * - メソッド中の行数が上限を超えた際，メソッドを分割する。
   * - コンストラクタの宣言をメソッドの末尾に置く。
   *
   * @param from_file 元ファイル
   * @param to_file          出力ファイル
   */
  public static void spread(File from_file, File to_file)
  throws IOException {
    // make sure we can read the source file.
    if (!from_file.exists()) {
      // abort always throws, so each failed check ends the method before any file is opened.
      abort("File Copy: no such source file: " + from_file);
    }
    if (!from_file.isFile()) {
      abort("File Copy: can't copy directory: " + from_file);
    }
    if (!from_file.canRead()) {
      abort("File Copy: source file is unreadable: " + from_file);
    }

    // A directory destination becomes a file of the source's name inside it.
    if (to_file.isDirectory())
      to_file = new File(to_file, from_file.getName());

    if (to_file.exists()) {
      if (!to_file.canWrite()) {
        abort("File Copy: destination file is unwritable: " + to_file);
      }
      // Only command-line mode asks; otherwise an existing writable file is overwritten silently,
      // and any answer but Y or y aborts.
      if (isCmdLine()) {
        System.out.print("Overwrite existing file " + to_file + "? (Y/N): ");
        System.out.flush();
        BufferedReader in =
        new BufferedReader(new InputStreamReader(System.in));
        String response = in.readLine();
        if (!response.equals("Y") && !response.equals("y")) {
          abort("File Copy: existing file was not overwritten.");
        }
      }
    } else {                                    // !to_file.exists()
      String parent = to_file.getParent();
      // A destination name with no parent directory is checked against the working directory.
      if (parent == null) {
        parent = System.getProperty("user.dir");
      }
      File dir = new File(parent);
      if (!dir.exists())
        abort("File Copy: destination directory does not exit: " + parent);
      if (dir.isFile())
        abort("File Copy: destination is not a directory: " + parent);
      if (!dir.canWrite()) {
        abort("File Copy: destination directory is unwritable: " + parent);
      }
    }

    BufferedReader from = null;
    FileWriter to = null;
    try {
      from = new BufferedReader(new FileReader(from_file));
      to = new FileWriter(to_file);

      // コンストラクタを見つけたら、一旦スタックに積み、メソッドの終わりに書き込む。
      Vector constructors = new Vector();
      // 大きいメソッドを分割するためのカウンタ。
      int line_counter = 0;
      // 初期化メソッドの分割を行うためのカウンタ。
      int init_level = 0;
      String line;
      while ((line = from.readLine()) != null) {

        // 行カウンタが上限に達したら、現メソッドを閉じて次の初期化メソッドを開く。
        if (line_counter > maximumMethodSize) {
          // With the default limit of 3000, the split happens before the 3002nd counted line:
          // "init0();" and "}" close the current method and "private void init0() {" opens the
          // next, then init1 follows at the next split. Lines still held back are not written
          // here, so they land in the new method.
          to.write("        init" + init_level + "();" + "\n");
          to.write("    }\n");
          to.write("\n");
          to.write("    private void init" + init_level + "() {" + "\n");

          init_level += 1;
          line_counter = 0;
        }

        // コンストラクタの解析を行って，スタックに積む
        if ((contains(line, "comp")   && contains(line, "= new")) ||
            (contains(line, "link")   && contains(line, "= new")) ||
            (contains(line, "action") && contains(line, "= new"))) {
          // Held lines do not add to line_counter, and the reader and writer passed in are unused
          // by the call.
          parseConstructor(from, to, line, constructors);

          continue;
        }

        // Methodの終了を見つけたら，スタックに積んだコンストラクタを
        // 書き込む
        if (line.startsWith("}")) {
          // Only a "}" in the first column matches, because the line is not trimmed; held lines
          // are written in the order they were read, before the brace.
          for (int j = 0; j < constructors.size(); j++) {
            to.write((String) constructors.elementAt(j) + "\n");
          }
          constructors.removeAllElements();
          to.write(line + "\n");
          continue;
        }

        // setXを含む行は座標指定として処理する。
        if (contains(line, "setX")) {
          // parseCoordinates writes the line and returns 1, so a setX line counts exactly like a
          // plain line.
          line_counter += parseCoordinates(from, to, line);
          continue;
        }

        // コンストラクタではない行なので，修正もせずにそのまま出力する。
        to.write(line + "\n");
        line_counter += 1;
      }
    } finally {
      // Close errors are swallowed, so an exception from the loop is the one that propagates.
      if (from != null) {
        try {
          from.close();
        } catch (IOException e) {
        }
      }
      if (to != null) {
        try {
          to.close();
        } catch (IOException e) {
        }
      }
    }
  }


  /**
   *
   * 指定したファイルをコピーする。
   *
   * @param   from_file  コピー元ファイル
   * @param   to_file    コピー先ファイル
   */
  public static void copy(File from_file, File to_file)
  throws IOException {
    // make sure we can read the source file.
    if (!from_file.exists()) {
      abort("File Copy: no such source file: " + from_file);
    }
    if (!from_file.isFile()) {
      abort("File Copy: can't copy directory: " + from_file);
    }
    if (!from_file.canRead()) {
      abort("File Copy: source file is unreadable: " + from_file);
    }

    if (to_file.isDirectory())
      to_file = new File(to_file, from_file.getName());

    if (to_file.exists()) {
      if (!to_file.canWrite()) {
        abort("File Copy: destination file is unwritable: " + to_file);
      }
      if (isCmdLine()) {
        System.out.print("Overwrite existing file " + to_file + "? (Y/N): ");
        System.out.flush();
        BufferedReader in =
        new BufferedReader(new InputStreamReader(System.in));
        String response = in.readLine();
        if (!response.equals("Y") && !response.equals("y")) {
          abort("File Copy: existing file was not overwritten.");
        }
      }
    } else {                                    // !to_file.exists()
      String parent = to_file.getParent();
      if (parent == null) {
        parent = System.getProperty("user.dir");
      }
      File dir = new File(parent);
      if (!dir.exists())
        abort("File Copy: destination directory does not exit: " + parent);
      if (dir.isFile())
        abort("File Copy: destination is not a directory: " + parent);
      if (!dir.canWrite()) {
        abort("File Copy: destination directory is unwritable: " + parent);
      }
    }

    BufferedReader from = null;
    FileWriter to = null;
    try {
      from = new BufferedReader(new FileReader(from_file));
      to = new FileWriter(to_file);

      // copy writes lines unchanged, with every line ending turned into "\n".
      String line;
      // readLine strips the line ending, so "\r\n" input is written out with "\n".
      while ((line = from.readLine()) != null) {
        to.write(line + "\n");
      }
    } finally {
      if (from != null) {
        try {
          from.close();
        } catch (IOException e) {
        }
      }
      if (to != null) {
        try {
          to.close();
        } catch (IOException e) {
        }
      }
    }
  }

  /**
   *
   * 修正するかどうかは考えずに，とりあえずコンストラクタを取り出してスタックに積む。
   *
   */
  private static void parseConstructor(BufferedReader from, FileWriter to,
                                       String token, Vector constructors) {
    // コンストラクタの可能性がある場合には，一旦スタックに積んで，メソッドを抜ける時に
    // 出力する。
    constructors.addElement(token);
  }

  /**
   *
   * 座標指定の行をそのまま出力し，出力した行数を返す。
   *
   */
  private static int parseCoordinates(BufferedReader from, FileWriter to, String token)
  throws IOException {
    to.write(token + "\n");

    return 1;
  }

  /**
   *
   * orgがsubを含むかどうかを調べる。
   *
   * @param   org  調べる文字列
   * @param   sub  探す文字列
   *
   * @return  含む場合true
   *
   */
  private static boolean contains(String org, String sub) {
    // A null string never contains anything; otherwise this is true exactly when indexOf finds
    // sub.
    if (org == null) return false;
    int index = org.indexOf(sub);
    if (index >= 0 && index < org.length())
      return true;
    else
      return false;
  }

  /**
   *
   * 例外テキストを持つIOExceptionを投げる。<br>
   * <br>
   *
   * @param   msg  例外テキスト
   */
  private static void abort(String msg) throws IOException  {
    throw new IOException(msg);
  }
}
