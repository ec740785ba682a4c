/*
 * Shows a DViewer inside a scrolling window, with a close button below it that hides the frame.
 * The window's own close box is handled only by DWindowCloser, and each resize asks the viewer to
 * recompute its sheet location.
 */
package dortavan.app;

import dortavan.beans.DWindowCloser;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

//////////////////////////////////////////////////////////////////////////
// DViewerFrame class
// A frame containing the DViewer
//////////////////////////////////////////////////////////////////////////

/**
 * DViewerFrame class
 *<br>DViewerをスクロール付きのウインドウで囲います。
 *
 */
public class DViewerFrame extends JFrame
{
	/**
	 * Created once in the constructor, returned by getViewer and used by the resize listener.
	 */
	private transient DViewer viewer;

/**
 * DViewerFrameを生成します。
 */
  public DViewerFrame(String title)
  {
    super(title);

    this.setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    addWindowListener(new DWindowCloser());
    setForeground(Color.black);
    setBackground(Color.lightGray);

    JScrollPane scroller = new JScrollPane();
    getContentPane().add("Center", scroller);
    // The assignment inside the call stores the new viewer in the field as it is placed in the
    // viewport.
    scroller.getViewport().add(viewer = new DViewer());

    JPanel p = new JPanel();
    p.setLayout(new FlowLayout());
    JButton b;
    p.add(b=new JButton("閉じる"));
    b.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        // Only hides the frame, so it and its viewer can be shown again.
        DViewerFrame.this.setVisible(false);
      }
    });
    getContentPane().add("South", p);

    pack();
    // The fixed 600x400 size replaces the size computed by pack, and the frame stays hidden until
    // a caller shows it.
    setSize(600, 400);
    setVisible(false);
    addComponentListener(new ComponentAdapter(){
      public void componentResized(ComponentEvent e){
	DViewerFrame.this.viewer.sheetLocationControl();
      }
    });
  }

/**
 * DViewerを返します。
 *
 * @return DViewer
 */
  public DViewer getViewer() { return viewer; }
}
