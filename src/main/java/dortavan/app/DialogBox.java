package dortavan.app;

import dortavan.beans.DComponent;
import dortavan.bridge.Builder;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

//////////////////////////////////////////////////////////////////////////
// DialogBox class
// Dialog for editing Object parameters.
//////////////////////////////////////////////////////////////////////////

/**
 * DialogBox class
 *<br>オブジェクトパラメータをエディットするためのダイアログクラス
 */
public class DialogBox extends JInternalFrame implements ActionListener
{
  private DComponent comp;
  private Builder	builder;

/**
 * ダイアログを生成します。
 * @param title タイトル
 */
  public DialogBox(String title)
  {
    super(title);
    // The dialog opens at a fixed place and size, 300 by 150 at (520, 10). It cannot be resized,
    // but it can still be maximized or iconified.
    setBounds(520, 10, 300, 150);
    setResizable(false);
    setMaximizable(true);
    setIconifiable(true);
    // Internal frames start hidden.
    setVisible(true);
  }

/**
 * 入力された属性値をオブジェクトに設定し、再描画します。
 * @param evt ActionEvent
 */
  public void actionPerformed(ActionEvent evt)
  {
    // Without both a component and a builder, the action is ignored.
    if (comp == null || builder == null)
      return;

    // the first and last rows are skipped; each row holds a name label and a value field
    Container c = (Container)getContentPane().getComponent(0);
    Component[] cs = c.getComponents();
    for (int i = 1; i < cs.length-1; i++) {
        JLabel name = (JLabel)(((Container)cs[i]).getComponent(0));
        JTextField value = (JTextField)(((Container)cs[i]).getComponent(1));
	if (Debug.studio) {
	    DMsg.info(true, name.getText() + ":" + value.getText());
	}
        // Every value goes back as text, keyed by its label. The builder converts each one. The
        // component is redrawn once, after all rows are set.
        builder.setPropertyAsText(comp, name.getText(), value.getText());
    }
    comp.redraw();
  }

  /**
   * 表示するオブジェクトを設定します。
   * @param comp 表示したいオブジェクト
   */
  public void setComponent(DComponent comp)
  {
    this.comp = comp;
  }

  /**
   * Builderを設定します。
   * @param builder ビルダー
   */
  public void setBuilder(Builder builder)
  {
    this.builder = builder;
  }
}
