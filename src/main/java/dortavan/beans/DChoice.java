/*
 * Wraps a native drop-down list, a Swing JComboBox when DortavanEnv.hasSwing() or an AWT Choice
 * otherwise, behind ChoiceProxy so the rest of the class does not depend on which one is used. The
 * peer is added to the viewer container in addNotify and removed in removeNotify. updateBounds and
 * draw reposition and re-font it through reveal, which maps the drawing bounds, inset by margins
 * and border, through the current transform. A selection made in the peer arrives in
 * itemStateChanged, which updates the cached value and index through select and then tells each
 * registered DSelectionListener the old and new indexes.
 */
package dortavan.beans;

import dortavan.event.DortavanEnv;
import dortavan.graphics.DFont;
import dortavan.graphics.DTransform;
import dortavan.graphics.DortavanGraphics;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JComboBox;

public class DChoice extends DComponent {
	
	public DChoice() {
		setForeground(Color.black);
	}

	public void addNotify() {
		synchronized (getTreeLock()) {
			super.addNotify();
			// Runs under the AWT tree lock after the component itself is attached; a null viewer
			// leaves the peer detached.
			proxy.addPeer( ( Container ) getViewer() );
		}
	}

	public void removeNotify() {
		synchronized (getTreeLock()) {
			// The peer is detached before the component itself is removed.
			proxy.removePeer( ( Container ) getViewer() );
			super.removeNotify();
		}
	}

	public void addDSelectionListener(final DSelectionListener listener) {
		// Listeners are notified only from itemStateChanged.
		listeners.addElement(listener);
	}

	public void removeDSelectionListener(final DSelectionListener listener) {
		listeners.removeElement(listener);
	}

	public void addItem(final String item) {
		proxy.addItem(item);
	}

	public void remove(final String item) {
		proxy.remove(item);
	}

	public void removeAll() {
		proxy.removeAll();
	}

	public void select(final String item) {
		// Acts only when the item differs from the cached value, null-aware. Selecting the current
		// item again, or null while nothing is cached, does nothing, so no redraw or action
		// follows.
		if ( ( value == null && item != null ) || ( value != null && !value.equals( item ) ) ) {
			proxy.select(item);
			value = item;
			// The index is read back from the peer, not derived from the item.
			index = proxy.getSelectedIndex();
			redraw();
			doAction();
		}
	}

	public void select(final int idx) {
		// Goes through the item text, so the index is first mapped to its string by the peer.
		select(proxy.getItem(idx));
	}

	public String getSelectedItem() {
		// Returns the cached value, while getSelectedIndex asks the peer directly.
		return getValue();
	}

	public String getValue() {
		return value;
	}

	public int getSelectedIndex() {
		return proxy.getSelectedIndex();
	}

	public void setLock(final boolean lock) {
		if( lock ) {
			lock();
		} else {
			clearLock();
		}
	}

	public void updateBounds(final DTransform transform) {
		super.updateBounds(transform);
		// Repositions the peer whenever the component bounds change.
		proxy.reveal(transform);
    }

	protected boolean hasCoordinateSystem() {
		return true;
 	}

  /** Draws the choice by placing its peer component for the current transform. */
	public void draw(final DortavanGraphics graphics) {
		synchronized (getTreeLock()) {
			// Nothing is painted here; the native peer draws itself once placed.
			proxy.reveal(graphics.getTransform());
		}
	}

  /** Selection hook; does nothing here. */
    protected void doSelected(boolean selected) {}

    abstract class ChoiceProxy implements ItemListener {

		public void itemStateChanged(final ItemEvent ev) {
			switch (ev.getStateChange() ) {
			case ItemEvent.SELECTED:
				// Captured before select overwrites the cached index, so listeners receive the old
				// and new positions.
				final int from = DChoice.this.index;
				final int to = getSelectedIndex();
				// Keeps the cached value in step with the peer; select redraws and runs the action
				// only if the item changed.
				DChoice.this.select(getSelectedItem());
				final int size = listeners.size();
				for (int i = 0; i < size; i++) {
					((DSelectionListener) DChoice.this.listeners.elementAt(i)).selectionChanged(DChoice.this, from, to);
				}
				break;
			default:
				break;
			}
		}

		void addPeer(final Container c) {
			if ( c != null ) {
				final Component pr = getPeer();
				// Added only when the peer has no parent, at index 0, the front of the container's
				// stacking order.
				if (pr.getParent()==null) {
					c.add(pr,0);
				}
			}
		}

		void removePeer(final Container c) {
			if (c != null) {
				final Component pr = getPeer();
				// Removed only from the container that actually holds it.
				if (pr.getParent() == c) {
					c.remove(pr);
				}
			}
		}

		void reveal(final DTransform transform) {
			final Rectangle db = DChoice.this.getDrawingBounds();
			getPeer();
			final int mwd = DChoice.this.getMarginWidth();
			final int mht = DChoice.this.getMarginHeight();
			final int bwd = DChoice.this.getBorderWidth();
			// Inset per side is the sum of the positive margin and border, at least 1. Margin 2
			// with border 1 gives 3, so the rectangle shrinks by 6 in that dimension.
			final int iwd = Math.max(((mwd > 0)?(mwd):0)+((bwd > 0)?(bwd):0), 1);
			final int iht = Math.max(((mht > 0)?(mht):0)+((bwd > 0)?(bwd):0), 1);
			// The result is written into the proxy's own bounds rectangle, which is reused on
			// every call.
			transform.transformRect(bounds,
									db.x + iwd,
									db.y + iht,
									db.width - (iwd << 1),
									db.height - (iht << 1));
			// The font is scaled through the same transform as the bounds.
			setFont(DFont.getFont(transform,DChoice.this. getFont()));
			setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
		}
    
		void setFont(final Font font) {
			getPeer().setFont(font);
		}

		void setBounds (final int x, final int y, final int wd, final int ht) {
			getPeer().setBounds(x, y, wd, ht);
		}

		abstract Component getPeer();
		abstract void addItem(final String item);
		abstract void remove(final String item);
		abstract void removeAll();
		abstract String getSelectedItem();
		abstract int getSelectedIndex();
		abstract void select(final String str);
		abstract String getItem(final int index);

		private final Rectangle bounds = new Rectangle();
	}

	class AWTChoiceProxy extends ChoiceProxy {
		AWTChoiceProxy() {
			// Registers the proxy so selections in the AWT list reach itemStateChanged.
			peer.addItemListener(this);
		}
		Component getPeer() { return peer; }
		void addItem(final String item) { peer.addItem(item); }
		void remove(final String item) { peer.remove(item); }
		void removeAll() { peer.removeAll(); }
		String getSelectedItem() { return peer.getSelectedItem(); }
		int getSelectedIndex() { return peer.getSelectedIndex(); }
		void select(final String str) { peer.select(str); }
		String getItem(final int index) { return peer.getItem(index); }

		private final Choice peer = new Choice();
    }

    class SwingChoiceProxy extends ChoiceProxy {
		SwingChoiceProxy() {
			peer.addItemListener(this);
		}
		void setBounds(final int x, final int y, final int wd, final int ht) {
			// When a positive requested size is below the peer's minimum in either dimension, the
			// minimum becomes exactly the requested size; minimum 100x24 with a request of 80x30
			// becomes 80x30.
			final Dimension min = peer.getMinimumSize();
			if (((0 < wd) && (wd < min.width)) || 
				((0 < ht) && (ht < min.height))){
				min.setSize(wd, ht);
				peer.setMinimumSize(min);
			}
			peer.setBounds(x, y, wd, ht);			
		}			
		Component getPeer() { return peer; }
		void addItem(final String item) { peer.addItem(item); }
		void remove(final String item) { peer.removeItem(item); }
		void removeAll() { peer.removeAllItems(); }
		void select(final String str) { peer.setSelectedItem(str); }
		/**
		 * A null selection stays null, because String.valueOf on a null object would return the
		 * text "null".
		 */
		String getSelectedItem() { final Object item = peer.getSelectedItem(); return (item != null) ? String.valueOf(item) : null; }
		int getSelectedIndex() { return peer.getSelectedIndex(); }
		String getItem(final int index) { final Object item = peer.getItemAt(index); return (item != null) ? String.valueOf(item) : null; }

		private final JComboBox peer = new JComboBox();
    }

    /**
     * The toolkit is chosen once for each instance, when it is created.
     */
    private final ChoiceProxy proxy = (DortavanEnv.hasSwing()) ? 
		((ChoiceProxy)new SwingChoiceProxy()) : ((ChoiceProxy)new AWTChoiceProxy());
    private final Vector listeners = new Vector();
	private String value;
	/**
	 * Stays -1 until the first successful select.
	 */
	private int index = -1;
}
