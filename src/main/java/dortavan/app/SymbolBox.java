/*
 * Shows one symbol class, loaded by its class name through reflection, centred on a sheet inside a
 * DViewer in a resizable internal frame. openSymbolClass builds a new sheet, instantiates the
 * class, gives it ids, scale and angle, centres it with componentBoundsControl, attaches it as the
 * sheet's only child and hands the sheet to the viewer. The fields sheet, comp and name carry that
 * result between calls. Resizing the viewer re-centres the symbol, and setScale reloads the last
 * name so the new scale applies.
 */
package dortavan.app;

import dortavan.beans.DComponent;
import dortavan.beans.DSheet;
import dortavan.beans.DSymbol;
import dortavan.bridge.Builder;
import dortavan.bridge.DComponentBuilder;
import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DFont;
import dortavan.util.DMsg;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JInternalFrame;

public class SymbolBox extends JInternalFrame {
    private DViewer viewer;
    private DComponentBuilder builder;

    private DSheet sheet;
    private DSymbol comp;
    private String name;

    public SymbolBox(String title) {
	super(title);
	viewer = new DViewer();
	builder = new DComponentBuilder(viewer);
	getContentPane().add(BorderLayout.CENTER, viewer);
	pack();
	// The fixed bounds set after pack() decide the initial size, so pack() only lays out the
	// content.
	setBounds(10, 10, 500, 500);
	setResizable(true);
	setMaximizable(true);
	setIconifiable(true);
	// Internal frames start hidden.
	setVisible(true);
	// Fires on every viewer resize; componentBoundsControl ignores it until a symbol has been
	// opened.
	viewer.addComponentListener(new ComponentAdapter() {
	    public void componentResized(ComponentEvent e) {
		componentBoundsControl();
	    }
	});
    }

    public void setScale(float scale) {
	viewer.setScale(scale);
	// Rebuilds the sheet and a new symbol instance from the stored name, so the viewer's scale
	// takes effect on fresh objects.
	openSymbolClass(name);
    }

    public void componentBoundsControl() {
	// Before the first open, or after an open that failed, there is nothing to lay out.
	if (sheet == null || comp == null) return;
	int w = viewer.getSize().width;
	int h = viewer.getSize().height;
	sheet.setWidth(w);
	sheet.setHeight(h);
	// The symbol's position is the viewer's centre: a 480 by 440 viewer puts it at (240, 220).
	int compX= w / 2;
	int compY= h / 2;
	comp.setX(compX);
	comp.setY(compY);
	comp.redraw();
    }

    public Builder getBuilder() {
	return builder;
    }

    private int boke = 0;

    /**
     * The name is stored before anything can fail, so setScale retries the same name even when
     * this open failed; on failure null is returned and comp is left null.
     */
    public DComponent openSymbolClass(String name) {
	this.name = name;
	try {
	    // 新規シートを設定する
	    sheet = new DSheet();
	    sheet.setName("sheet");
	    sheet.setSheetID(1);
	    sheet.setX(0);
	    sheet.setY(0);
	    sheet.setGeometryPolicy(0);
	    sheet.setBorder(-1);
	    sheet.setBorderColor(DColor.parseInt(0));
	    sheet.setBorderStyle(DBorderStyle.parseInt(8));
	    sheet.setBackground(Color.white);
	    sheet.setForeground(DColor.transparent);
	    sheet.setFont(DFont.parseInt(7));
	    sheet.setMarginWidth(0);
	    sheet.setMarginHeight(0);

	    // 以前読み込んだものがあればそれを破棄する
	    comp = null;
	    System.gc();
	    
	    // クラスのインスタンス化を行う
	    // ここで例外がキャッチされる
	    comp = (DSymbol)Class.forName(name).newInstance();

	    // このシンボルのIDを設定する
	    comp.setSystemId(2+boke++);
	    // Each open takes two consecutive counter values: the first open gives system id 2 and
	    // user id 3, the second 4 and 5.
	    comp.setUserID(2+boke++);
	    // 拡大率を通知する(これをしないとスケーリングが正しく行われない)
	    comp.setScaleX(1.0f);
	    comp.setScaleY(1.0f);

	    // 回転成分を通知する(これをしないとスケーリングが正しく行われない)
	    comp.setAngle01(0.0f);
	    comp.setAngle10(0.0f);

	    // サイズを設定する
	    componentBoundsControl();
	    // Sheetが描画できるように子供を設定する
	    sheet.setKids(new DComponent[] {
		(DComponent)comp
	    });

	    // The sheet is handed to the viewer only after its child is centred and attached.
	    viewer.setViewPort(sheet, 3);
	    return (DComponent)comp;
	} catch (Exception e) {
	    // Any exception, including a class that is not a DSymbol, is logged with the name and
	    // turns into a null result.
	    DMsg.fwarn(true, "SymbolBox", "openSymbolClass", new String[] { name }, e);
	    return null;
	}
    }
}
