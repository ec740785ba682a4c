/*
 * Builds control cards, one sheet per ControllerModel entry: a column of labels and read-outs, a
 * modifier that edits the output value, optional inhibit toggles, and send, close and paging
 * buttons. init creates the widgets and returns DModelLinks whose updates call inputUpdated,
 * inhibitionUpdated, interlockUpdated and rangeUpdated by name; the constructor registers them,
 * and layoutComponents must run afterwards, reading buttons in the order init filled it. The
 * card-wide flags valueSent, inhibited, interlocked and sep_interlocked, shared with the inner
 * Inhibitor, DOModifier and AOModifier, decide what is locked and whether Send is enabled.
 * SenderAction sends the pending inhibit choice or the modified value through the viewer.
 */
package dortavan.beans.ctrl;

import dortavan.beans.DAction;
import dortavan.beans.DArrowButton;
import dortavan.beans.DComponent;
import dortavan.beans.DModelLink;
import dortavan.beans.DSheet;
import dortavan.beans.DStringButton;
import dortavan.beans.DToggleButton;
import dortavan.beans.DUndefLink;
import dortavan.beans.Viewer;
import dortavan.event.DortavanEnv;
import dortavan.graphics.DAlignment;
import dortavan.graphics.DBorderStyle;
import dortavan.graphics.DColor;
import dortavan.graphics.DFillStyle;
import dortavan.graphics.DOrientation;
import dortavan.graphics.DTransform;
import dortavan.util.DMsg;
import dortavan.util.Debug;
import dortavan.util.Stdio;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Colours, fonts and sizes are read through the protected getters below, so a subclass can restyle
 * or resize a card by overriding them without touching init or the layout methods.
 */
public class Controller extends DSheet {
    /**
     * Parses the expression into a model and returns one sheet per entry in it.
     */
    public static DSheet[] newInstances(String sExpr) {
	return newInstances(new ControllerModel(sExpr));
    }

    /**
     * Every card shares the model's type, name and button labels but gets its own entry. A model
     * with no entries yields an empty array.
     */
    public static DSheet[] newInstances(ControllerModel model) {
	DSheet[] ctrls = new DSheet[model.entries.length];
	for (int i = 0; i < ctrls.length; i++) {
	    Controller ctrl =
		new Controller(model.type, model.name,
			       model.sendLabel, model.closeLabel,
			       model.entries[i]);
	    // Layout runs here, before the sheet is returned, so every card already has child
	    // positions when a viewer adds it.
	    ctrl.layoutComponents();
	    ctrls[i] = ctrl;
	}
	// With a single card there is nothing to page to, so its arrows are locked and dimmed through
	// setPageable(false).
	if (ctrls.length == 1) {
	    Controller ctrl = (Controller) ctrls[0];
	    ctrl.setPageable(false);
	}
	return ctrls;
    }


    /**
     * Mouse listeners registered on the sheet itself are dropped; the child widgets keep their own
     * handling.
     */
    public void addMouseListener(MouseListener listener) {}

    /**
     * The operational flag is fixed at false, and the setter below discards its argument.
     */
    public boolean isIsOperational() {
	return false;
    }

    public void setIsOperational(boolean operational) {}

    /**
     * Does nothing further when the status is unchanged. Otherwise the new status is pushed to
     * each child widget that exists for this entry, and each is marked damaged for repaint: the
     * inhibitor, the input read-out (only when the input has no choices), the range and step
     * read-outs and the modifier (only when there is an output), and always the send button.
     */
    public void setStatus(int status) {
	boolean changed = (status != getStatus());
	super.setStatus(status);
	if (changed == false) {
	    return;
	}
	if (entry.inhibition != null && inhibitor != null) {
	    inhibitor.setStatus(status);
	    inhibitor.notifyDamage();
	}
	if (entry.input != null && entry.choices == null && display != null) {
	    display.setStatus(status);
	    display.notifyDamage();
	}
	if (entry.output != null) {
	    if (rangeDisp != null &&
		entry.range != null && entry.range.label != null) {
		rangeDisp.setStatus(status);
		rangeDisp.notifyDamage();
	    }
	    if (stepDisp != null &&
		entry.step != null && entry.step.label != null) {
		stepDisp.setStatus(status);
		stepDisp.notifyDamage();
	    }
	    if (modifier != null) {
		modifier.setStatus(status);
		modifier.notifyDamage();
	    }
	}
	sender_setStatus(status);
	sender.notifyDamage();
    }

    /**
     * sensitive and valueColor must be set before init, because the modifier and inhibitor
     * constructors it calls read them. Every link init returns is registered here, so server
     * updates reach the callbacks named in init.
     */
    protected Controller(String type, String name,
			 String sendLabel, String closeLabel,
			 ControllerModel.Entry entry) {

	sensitive = DortavanEnv.isControllerStatusSensitive();
	valueColor = DortavanEnv.getEnteredValueColor();
	Enumeration enumeration =
	    init(type, name, sendLabel, closeLabel, entry).elements();
	while (enumeration.hasMoreElements()) {
	    addDLink((DModelLink) enumeration.nextElement());
	}
    }

    /**
     * Builds every widget for one entry and returns the model links to register. this.entry is
     * assigned before any inner widget is built, because the Inhibitor, DOModifier and AOModifier
     * constructors read entry.
     */
    protected Vector init(String type, String name,
			  String sendLabel, String closeLabel,
			  ControllerModel.Entry entry) {
	Vector links = new Vector();
	super.setForeground(getFGColor());
	super.setBackground(getBGColor());
	Color tfgc = getTableFGColor();
	Color tbgc = getTableBGColor();

	// Slot count: 3 header labels, 2 each for a labelled range, a labelled step and an input
	// without choices, 1 for the output label, and 2 for send and close. Example: an entry with
	// output, a labelled range, no step and a choice-less input gives 3 + 2 + 0 + 2 + 1 + 2 = 10.
	int nb = 3 + ((entry.range != null && entry.range.label != null)? 2: 0)
		   + ((entry.step != null && entry.step.label != null)? 2: 0)
		   + ((entry.input != null && entry.choices == null)? 2: 0)
		   + ((entry.output != null)? 1: 0)
		   + 2;

	this.entry = entry;

	buttons = new DStringButton[nb];
	int idx = 0;

	DStringButton button;

	int iswd = getInsetWidth();
	Color zc = DColor.parseInt(0);
	DFillStyle zfs = DFillStyle.parseInt(0);
	Font fn = getNormalFont();
	// The last two slots are left for the send and close buttons, which come from the factory
	// hooks further down. The rest start as flat, locked labels with placeholder text that later
	// steps overwrite.
	for (int i = 0; i < buttons.length - 2; i++) {
	    button = buttons[i] = new DStringButton();
	    button.setMarginWidth(iswd);
	    button.setMarginHeight(0);
	    button.setBorderWidth(0);
	    button.setBorderStyle(DBorderStyle.PLAIN);
	    button.setFillStyle(zfs);
	    button.setFillBackground(zc);
	    button.setFont(fn);
	    button.setOrientation(DOrientation.LEFT);
	    button.setValue("LABEL: " + i);
	    button.lock();
	}

	Color etfgc = getEquipTypeFGColor();
	DAlignment eqta = getEquipTypeAlignment();
	Color ffgc = getFieldFGColor();
	Color fbgc = getFieldBGColor();
	DAlignment fa = getFieldAlignment();

	// The three header labels take slots 0, 1 and 2 in this order (equipment type, equipment name,
	// entry name); layoutLabels and layoutComponents depend on that order.
	button = buttons[idx++];
	syncBGColor(button, getEquipTypeBGColor());
	button.setForeground(etfgc);
	button.setTouchForground(etfgc);
	button.setAlignment(eqta);
	button.setValue(type);

	Color enfgc = getEquipNameFGColor();
	DAlignment eqna = getEquipNameAlignment();

	button = buttons[idx++];
	syncBGColor(button, getEquipNameBGColor());
	button.setForeground(enfgc);
	button.setTouchForground(enfgc);
	button.setFont(getSmallFont());
	button.setAlignment(eqna);
	button.setValue(name);

	Color fgc = getEntryNameFGColor();
	DAlignment etna = getEntryNameAlignment();

	entname = buttons[idx++];
	syncBGColor(entname, getEntryNameBGColor());
	entname.setForeground(fgc);
	entname.setTouchForground(fgc);
	entname.setAlignment(etna);
	entname.setValue(entry.name);


	Color lfgc = getLabelFGColor();
	Color lbgc = getLabelBGColor();
	DAlignment la = getLabelAlignment();

	// Range and step read-outs are filled only for entries that have an output.
	if (entry.output != null) {
	    if (entry.range != null && entry.range.label != null) {
		button = buttons[idx++];
		syncBGColor(button, lbgc);
		button.setForeground(lfgc);
		button.setTouchForground(lfgc);
		button.setAlignment(la);
		button.setValue(entry.range.label);

		rangeDisp = buttons[idx++];
		syncBGColor(rangeDisp, fbgc);
		rangeDisp.setForeground(ffgc);
		rangeDisp.setTouchForground(ffgc);
		rangeDisp.setAlignment(fa);
		rangeDisp.setStatusSensitive(sensitive);
		rangeDisp.setValue(null);
		if (Debug.control) {
		    DMsg.info(true, "range format: \"" + entry.range.format
				  + "\"");
		}
	    }
	    if (entry.step != null && entry.step.label != null) {
		button = buttons[idx++];
		syncBGColor(button, lbgc);
		button.setForeground(lfgc);
		button.setTouchForground(lfgc);
		button.setAlignment(la);
		button.setValue(entry.step.label);
		// Step text by type: Boolean shows "true" when the step is nonzero; Byte, Character,
		// Short, Integer and Long show the step cut to a long; any other type shows the full
		// double. Example: step 0.5 shows "0" for Integer and "0.5" for Double. entry.format, when
		// present, is then applied to that text.
		String step =
		    (entry.type == Boolean.class)?
			    new Boolean((int) entry.step.value != 0).toString():
			    (entry.type != Byte.class &&
			     entry.type != Character.class &&
			     entry.type != Short.class &&
			     entry.type != Integer.class &&
			     entry.type != Long.class)?
				java.lang.Double.toString(entry.step.value):
				Long.toString((long) entry.step.value);
		stepDisp = buttons[idx++];
		syncBGColor(stepDisp, fbgc);
		stepDisp.setForeground(ffgc);
		stepDisp.setTouchForground(ffgc);
		stepDisp.setValue(entry.format != null?
					Stdio.sprintf(entry.format, new String[] {step}):
					step);
		stepDisp.setAlignment(fa);
		stepDisp.setStatusSensitive(sensitive);
	    }
	}
	// The input label and read-out exist only when the entry has no choices, so display stays null
	// for entries with choices.
	if (entry.input != null) {
	    if (entry.choices == null) {
		button = buttons[idx++];
		syncBGColor(button, lbgc);
		button.setForeground(lfgc);
		button.setAlignment(la);
		button.setTouchForground(lfgc);
		button.setValue(entry.input.label);

		display = buttons[idx++];
		syncBGColor(display, fbgc);
		display.setForeground(ffgc);
		display.setTouchForground(ffgc);
		display.setAlignment(fa);
		display.setStatusSensitive(sensitive);
		display.setValue("");
	    }

	    // Each input link is tagged with its type, instance and attribute ids, and its updates are
	    // routed to inputUpdated with an Object argument.
	    ControllerModel.Link[] ls = entry.input.value.getLinks();
	    if (ls != null) {
		for (int i = 0; i < ls.length; i++) {
		    ControllerModel.Link l = ls[i];
		    DModelLink link = new DModelLink();
		    link.setDataTag(l.typeID, l.instID, l.attrID);
		    link.setContext(this, "inputUpdated", Object.class);
		    links.addElement(link);
		    if (Debug.control) {
			DMsg.info(true, "input: <" +
					    l.typeID +
					    ", " +
					    "0x" + Long.toHexString(l.instID) +
					    ", " +
					    l.attrID +
					    ">");
		    }
		}
	    }
	}
	if (entry.output != null) {
	    button = buttons[idx++];
	    syncBGColor(button, lbgc);
	    button.setForeground(lfgc);
	    button.setTouchForground(lfgc);
	    button.setAlignment(la);
	    button.setValue(entry.output.label);

	    Color mbgc;
	    // Without choices the modifier is a text-entry AOModifier with a 1-pixel border on the
	    // field background; with choices it is a DOModifier toggle list on a transparent
	    // background.
	    if (entry.choices == null) {
		modifier = new AOModifier();
		modifier.setBorderWidth(1);
		mbgc = fbgc;
	    } else {
		modifier = new DOModifier();

		emergency = false;
		// A single choice starting with '#' switches the card to a fixed value: "#3" gives
		// emergencyValue 3, the toggle box is hidden, and getModifiedValue returns that value
		// whatever is selected. A suffix that is not an integer prints a message and leaves
		// emergency false, so the choice acts as a normal toggle.
		if (entry.choices.length == 1 &&
		    entry.choices[0].startsWith("#")) {
		    try {
			emergencyValue =
			    Integer.valueOf(entry.choices[0].substring(1));
			emergency = true;
			((DOModifier) modifier).setVisible(false);
			if (Debug.control) {
			    DMsg.info(true, "emergency value = " +
					    emergencyValue);
			}
		    } catch (NumberFormatException e) {
			System.out.println("illegal numberformat:" +
					    entry.choices[0].substring(1));
		    }
		}

		modifier.setBorderWidth(0);
		mbgc = DColor.transparent;
	    }
	    modifier.setForeground(ffgc);
	    syncBGColor((DComponent) modifier, mbgc);
	    setKids(new DComponent[] {(DComponent) modifier});
	}

	Color sfgc = getSenderFGColor();
	Color sbgc = getSenderBGColor();
	DAlignment sa = getSenderAlignment();

	int iswd1 = getInsetWidth();
	Color zc1 = DColor.parseInt(0);
	DFillStyle zfs1 = DFillStyle.parseInt(0);
	Font fn1 = getNormalFont();
	DStringButton button1;
	// The send button gets the same flat setup as the label slots and is then restyled. In
	// emergency mode it is left unlocked and valueSent is cleared, so sender_updateStatus can
	// enable Send before any value is chosen.
	button1 = buttons[idx++] = getSenderButton();
	button1.setMarginWidth(iswd1);
	button1.setMarginHeight(0);
	button1.setBorderWidth(0);
	button1.setBorderStyle(DBorderStyle.PLAIN);
	button1.setFillStyle(zfs1);
	button1.setFillBackground(zc1);
	button1.setFont(fn1);
	button1.setAlignment(sa);
	button1.setOrientation(DOrientation.LEFT);
	button1.setValue("LABEL: " + idx);
	if (emergency) {
	    valueSent = false;
	} else {
	    button1.lock();
	}

	sender = button1;
	syncBGColor(sender, sbgc);
	// Send starts with the dimmed foreground; sender_unlock restores the normal colour once there
	// is something to send.
	sender.setForeground(getDimmedFGColor());
	sender.setTouchForground(sfgc);
	sender.setBorderWidth(2);
	sender.setBorderStyle(DBorderStyle.RAISED);
	sender.setAlignment(DAlignment.CENTER);
	sender.setValue(sendLabel);

	// Only entries with an output get a send action; otherwise pressing the button has no effect.
	if (entry.output != null) {
	    sender.setAction(new SenderAction());
	}

	Color cfgc = getCloserFGColor();
	Color cbgc = getCloserBGColor();
	DAlignment ca = getCloserAlignment();

	int iswd2 = getInsetWidth();
	Color zc2 = DColor.parseInt(0);
	DFillStyle zfs2 = DFillStyle.parseInt(0);
	Font fn2 = getNormalFont();
 	DStringButton button2;
	// The close button is built like the send button but always unlocked; its action hides the
	// card only when the viewer is a ControlViewer.
	button2 = buttons[idx++] = getCloserButton();
	button2.setMarginWidth(iswd2);
	button2.setMarginHeight(0);
	button2.setBorderWidth(0);
	button2.setBorderStyle(DBorderStyle.PLAIN);
	button2.setFillStyle(zfs2);
	button2.setFillBackground(zc2);
	button2.setFont(fn2);
	button2.setAlignment(DAlignment.LEFT);
	button2.setOrientation(DOrientation.LEFT);
	button2.setValue("LABEL: " + idx);
	button2.lock();

	closer = button2;
	syncBGColor(closer, cbgc);
	closer.setForeground(cfgc);
	closer.setTouchForground(cfgc);
	closer.setBorderWidth(2);
	closer.setBorderStyle(DBorderStyle.RAISED);
	closer.setAlignment(ca);
	closer.setValue(closeLabel);
	closer.setAction(
		new DAction() {
		    public void executeBody() {
			Viewer viewer = getViewer();
			if (viewer instanceof ControlViewer) {
			    ((ControlViewer) viewer).hideController();
			}
		    }
		});
	closer.unlock();

	setKids(buttons);

	Color pfgc = getPagerFGColor();
	Color pbgc = getPagerBGColor();

	// Both arrows start unlocked and page through a ControlViewer's cards; any other viewer leaves
	// them inert.
	prev = new DArrowButton();
	syncBGColor(prev, pbgc);
	prev.setForeground(pfgc);
	prev.setTouchForground(pfgc);
	prev.setBorderWidth(1);
	prev.setBorderStyle(DBorderStyle.RAISED);
	prev.setArrowDirection(DArrowButton.LEFT);
	prev.setAction(
		new DAction() {
		    public void executeBody() {
			Viewer viewer = getViewer();
			if (viewer instanceof ControlViewer) {
			    ((ControlViewer) viewer).showPrevController();
			}
		    }
		});
	prev.unlock();

	next = new DArrowButton();
	syncBGColor(next, pbgc);
	next.setForeground(pfgc);
	next.setTouchForground(pfgc);
	next.setBorderWidth(1);
	next.setBorderStyle(DBorderStyle.RAISED);
	next.setArrowDirection(DArrowButton.RIGHT);
	next.setAction(
		new DAction() {
		    public void executeBody() {
			Viewer viewer = getViewer();
			if (viewer instanceof ControlViewer) {
			    ((ControlViewer) viewer).showNextController();
			}
		    }
		});
	next.unlock();

	setKids(new DComponent[] {prev, next});

	// The inhibitor's own link reports the server's inhibit state to inhibitionUpdated and is
	// registered with the other links.
	if (entry.inhibition != null) {
	    inhibitor = new Inhibitor(entry.inhibition.input);
	    syncBGColor(inhibitor, DColor.transparent);
	    inhibitor.setBorderWidth(0);
	    inhibitor.in.setContext(this, "inhibitionUpdated", Object.class);
	    links.addElement(inhibitor.in);

	    setKids(new DComponent[] {inhibitor});
	}

	// Every interlock link reports to interlockUpdated, which decides how the value is read.
	if (entry.interlock != null) {
	    ControllerModel.Link[] ls = entry.interlock.getLinks();
	    if (ls != null) {
		for (int i = 0; i < ls.length; i++) {
		    ControllerModel.Link l = ls[i];
		    DModelLink link =
			new DModelLink(l.typeID, l.instID, l.attrID);
		    link.setContext(this, "interlockUpdated", Object.class);
		    links.addElement(link);
		}
	    }
	}
	// Limit links are also kept in range by position. rangeUpdated, compareWithLimits and
	// roundByStep read range[0] as the lower limit and range[1] as the upper, so limits needs at
	// least two entries.
	if (entry.range != null) {
	    range = new DModelLink[entry.range.limits.length];
	    for (int i = 0; i < range.length; i++) {
		ControllerModel.Link l = entry.range.limits[i];
		DModelLink link = new DModelLink(l.typeID, l.instID, l.attrID);
		link.setContext(this, "rangeUpdated", Object.class);
		links.addElement(link);
		range[i] = link;
		if (Debug.control) {
		    DMsg.info(true, "limit[" + i + "]: <" + l.typeID +
				    ", " + "0x" + Long.toHexString(l.instID) +
				    ", " + l.attrID + ">");
		}
	    }
	}
	if (Debug.control && entry.format != null) {
	    DMsg.info(true, "format: \"" + entry.format + "\"");
	}
	return links;
    }

    protected DStringButton getSenderButton() {
	return new DStringButton();
    }

    protected DStringButton getCloserButton() {
	return new DStringButton();
    }

    /**
     * Walks buttons with the same index sequence init used to fill it. Java evaluates arguments
     * left to right, so the first call receives slots 0, 1 and 2, and each optional pair advances
     * idx by two, exactly as init did.
     */
    public void layoutComponents() {

	int idx = 0;

	layoutLabels(buttons[idx++], buttons[idx++], buttons[idx++]);

	if (inhibitor != null) {
	    layoutInhibitor();
	    inhibitor.updateBounds(transform);
	}

	if (entry.range != null && entry.range.label != null) {
	    layoutRangeUI(buttons[idx++], buttons[idx++]);
	}
	if (entry.step != null && entry.step.label != null) {
	    layoutStepUI(buttons[idx++], buttons[idx++]);
	}
	if (entry.input != null && entry.choices == null) {
	    layoutInputUI(buttons[idx++], buttons[idx++]);
	}
	if (modifier != null) {
	    // idx now points at the output label slot. It is passed without advancing, and the
	    // modifier sits one row below it.
	    layoutModifier(buttons[idx]);
	    modifier.updateBounds(transform);
	}

	for (int i = 0; i < buttons.length; i++) {
	    buttons[i].updateBounds(transform);
	}

	// Send and close are anchored to the sheet's bottom edge, after the column layout that gave
	// them their width and height.
	layoutSenderAndCloser(sender, closer);
	sender.updateBounds(transform);
	closer.updateBounds(transform);

	layoutPagers(prev, next);
	prev.updateBounds(transform);
	next.updateBounds(transform);
    }

    /**
     * Places every slot in one column, one row (height plus separator) apart. Slots after the
     * first three are pushed down by the inhibitor height plus five separators. With the defaults
     * a row is 28 px and the push is 54 + 10 = 64, so slot 3 lands at y = 84 + 64 = 148.
     */
    protected void layoutLabels(DStringButton eqtype,
				DStringButton eqname,
				DStringButton entname) {
	int margin = getMarginSize();
	int wd = getButtonWidth();
	int ht = getButtonHeight();
	int sep = getButtonSep();
	int offset = getInhibitorHeight() + sep * 5;
	for (int i = 0; i < buttons.length; i++) {
	    DStringButton button = buttons[i];
	    int y = (ht + sep) * i;
	    button.setX(margin);
	    button.setY(y + ((i < 3)? 0: offset));
	    button.setWidth(wd);
	    button.setHeight(ht);
	}
	int awd = getPagerWidth();
	int adx = getPagerDx();
	// The entry name is squeezed between the two arrows: 190 - (8 + -3) * 2 = 180 px.
	int enwd = wd - (awd + adx) * 2;
	int iw = getInsetWidth();
	Font fn = getFixedPitchFont(12);
	// Fits the entry name into that width. Up to twice the inset of overflow is absorbed by
	// shrinking the inset; anything more picks a smaller fixed-pitch font by ceil((sw - enwd) /
	// length) points and centres the text with the leftover inset. Example: a 30-character name
	// measuring 216 px gives 216 - 148 = 68 > 32, then ceil(36 / 30) = 2, so 10 pt. A null name
	// keeps 12 pt and the default inset.
	if (entry.name != null) {
	    int sw = getFontMetrics(fn).stringWidth(entry.name);
	    int sub = sw - (enwd - iw * 2);
	    if (sub > 0) {
		if (sub <= iw * 2) {
		    iw -= sub / 2;
		} else {
		    fn = getFixedPitchFont(fn.getSize() -
					(int) Math.ceil(((float) (sw - enwd) /
						   entry.name.length())));
		    iw = (enwd - getFontMetrics(fn)
						.stringWidth(entry.name)) / 2;
		}
	    }
	    if (Debug.control) {
		DMsg.info(true, "entname: \"" + entry.name + "\", " +
				"font size: " + fn.getSize());
	    }
	}
	entname.setX(margin + awd + adx);
	entname.setWidth(enwd);
	entname.setFont(fn);
	entname.setMarginWidth(iw);
    }

    /**
     * Centres the inhibitor in the gap layoutLabels leaves below the header rows. Defaults: x =
     * (190 - 150) / 2 = 20; y = 56 + 26 + 6 = 88, so it spans 88..142, inside the gap from 84 to
     * 148.
     */
    protected void layoutInhibitor() {
	int iwd = getInhibitorWidth();
	inhibitor.setX(getMarginSize() + (getButtonWidth() - iwd) / 2);
	inhibitor.setY(entname.getY() + getButtonHeight() + getButtonSep() * 3);
	inhibitor.setWidth(iwd);
	inhibitor.setHeight(getInhibitorHeight());
    }

    /**
     * A layout hook for subclasses; here the pair keeps the column positions layoutLabels gave it.
     * The step and input hooks below behave the same way.
     */
    protected void layoutRangeUI(DStringButton label, DStringButton display) {
    }

    protected void layoutStepUI(DStringButton label, DStringButton display) {
    }

    protected void layoutInputUI(DStringButton label, DStringButton display) {
    }

    /**
     * buttons.length - 3 is the last slot before send and close, so the modifier goes one row
     * under it, across the full button width and one row high.
     */
    protected void layoutModifier(DStringButton label) {
	int ht = getButtonHeight();
	modifier.setX(getMarginSize());
	modifier.setY(buttons[buttons.length - 3].getY() +
			ht +
			getButtonSep());
	modifier.setWidth(getButtonWidth());
	modifier.setHeight(ht);
    }

    /**
     * Depends on the sheet's current height, which is why doSetHeight runs it again. Example with
     * a height of 400: close y = 400 - 26 - 8 = 366, send y = 366 - 26 - 2 = 338.
     */
    protected void layoutSenderAndCloser(DStringButton sender,
					 DStringButton closer) {
	int ht = getHeight();
	int sep = getButtonSep();
	closer.setY(ht - closer.getHeight() - sep * 4);
	closer.updateBounds(transform);
	sender.setY(closer.getY() - sender.getHeight() - sep);
	sender.updateBounds(transform);
    }

    /**
     * Both arrows sit on the entry name's row. With PAGER_DX at -3, prev starts at x = -3 and next
     * at 0 + 190 - 5 = 185.
     */
    protected void layoutPagers(DStringButton prev, DStringButton next) {
	int margin = getMarginSize();
	int y = entname.getY();
	int ht = getButtonHeight();
	int awd = getPagerWidth();
	int adx = getPagerDx();
	prev.setX(margin + adx);
	prev.setY(y);
	prev.setWidth(awd);
	prev.setHeight(ht);
	next.setX(margin + getButtonWidth() - (awd + adx));
	next.setY(y);
	next.setWidth(awd);
	next.setHeight(ht);
    }


    /**
     * Each size setter calls the super_ helper and then the doSet hook, so a subclass can replace
     * either step on its own.
     */
    public void setWidth(int wd) {
	super_setWidth(wd);
	doSetWidth(wd);
    }

    public void setHeight(int ht) {
	super_setHeight(ht);
	doSetHeight(ht);
    }

    protected void super_setWidth(int wd) {
	super.setWidth(wd);
    }

    protected void super_setHeight(int ht) {
	super.setHeight(ht);
    }

    /**
     * Centres every child except the arrows in the new width, then places the arrows relative to
     * the centred column. The arrows and the entry name end 1 px left of the centred position.
     * Example with width 250: a 190-px child gets x = 30, prev x = 30 - 3 - 1 = 26, next x = 220 -
     * 5 - 1 = 214.
     */
    protected void doSetWidth(int wd) {
	DComponent[] cs = getKids();
	for (int i = 0; i < cs.length; i++) {
	    DComponent c = cs[i];
	    if (c == prev || c == next) {
		continue;
	    }
	    int cw = c.getWidth();
	    c.setX((wd - cw) / 2);
	    c.updateBounds(transform);
	}
	int bwd = getButtonWidth();
	int awd = getPagerWidth();
	int adx = getPagerDx();
	if (prev != null) {
	    prev.setX((wd - bwd) / 2 + adx - 1);
	    prev.updateBounds(transform);
	}
	if (entname != null) {
	    entname.setX(entname.getX() - 1);
	}
	if (next != null) {
	    next.setX((wd + bwd) / 2 - (awd + adx) - 1);
	    next.updateBounds(transform);
	}
    }

    /**
     * Only send and close depend on the height. The null checks skip them when the height is set
     * before init has created them.
     */
    protected void doSetHeight(int ht) {
	if (closer != null && sender != null) {
	    layoutSenderAndCloser(sender, closer);
	}
    }

    /**
     * srvUpdated is raised around the selection change, so Inhibitor.itemStateChanged knows the
     * change came from the server and does not recompute valueSent.
     */
    public void inhibitionUpdated(Object val) {
	if (Debug.control) {
	    DMsg.info(true, "inhibition updated: " + val);
	}
	inhibitor.setSrvUpdated(true);
	inhibitor.setInhibited(booleanValue(val));
	inhibitor.setSrvUpdated(false);
    }

    /**
     * Cards whose input has choices have no read-out, so for them this returns at once.
     */
    public void inputUpdated(Object val) {
	if (Debug.control) {
	    DMsg.info(true, "input updated: " + val);
	}
	if (display == null) {
	    return;
	}
	// A null value shows the literal text "null"; any other value is shown through entry.format
	// when one is set.
	if (val == null) {
	    display.setValue(NULL_STRING);
	} else if (entry.choices == null) {
	    display.setValue(entry.format != null?
				Stdio.sprintf(entry.format,
					      new String[] {val.toString()}):
				val.toString());
	} else {
	    // With choices, the value becomes an index: Number as int, Boolean as 1 or 0, anything
	    // else parsed as an int, which throws on non-numeric text. Example with choices {"OFF",
	    // "ON"}: true shows "ON", and 5 shows OUT_OF_CHOICES_STRING.
	    int idx = (val instanceof Number)?
		    ((Number) val).intValue():
		    (val instanceof Boolean)?
			((Boolean) val).booleanValue()? 1: 0:
			Integer.parseInt(val.toString());
	    display.setValue((0 <= idx && idx < entry.choices.length)?
				entry.choices[idx]:
				OUT_OF_CHOICES_STRING);
	}
	redrawDamagedRegion();
    }

    /**
     * Called by the modifiers after a local edit; it recomputes the modifier lock, Send and the
     * repaint from the current state.
     */
    public void outputUpdated(Object val) {
	modifier.updateStatus();
	sender_updateStatus();
	redrawDamagedRegion();
    }

    /**
     * When the environment enables separate interlocks, the value is split into bits (bit 0 locks
     * the whole card, bit i + 1 locks choice i); otherwise it is a single flag.
     */
    public void interlockUpdated(Object val) {
	if (Debug.control) {
	    DMsg.info(true, "interlock updated: " + val);
	}
	if (DortavanEnv.isEnableSeparateInterlock()) {
	    setInterlocked(booleanValues(val));
	} else {
	    setInterlocked(booleanValue(val));
	}
    }

    public void setInterlocked(boolean val) {
	interlocked = val;
	modifier.updateStatus();
	sender_updateStatus();
	redrawDamagedRegion();
    }

    /**
     * vals comes from booleanValues and is always 64 long, the same length as sep_interlocked.
     */
    public void setInterlocked(boolean[] vals) {
	for (int i = 0; i < vals.length; i++) {
	    sep_interlocked[i] = vals[i];
	}
	modifier.updateStatus();
	sender_updateStatus();
	redrawDamagedRegion();
    }

    /**
     * The card is fully interlocked by either the single flag or bit 0 of the separate flags.
     */
    public boolean isGlobalInterlocked() {
	return (interlocked || sep_interlocked[0]);
    }

    /**
     * Checks bits 1..count. AOModifier passes 1, DOModifier passes its number of choices; a count
     * above 63 would run past the array.
     */
    protected boolean isSeparateInterlocked(int count) {
	boolean sep_lock = false;

	for (int i = 0; i < count; i++) {
	    if (sep_interlocked[i + 1]) {
		sep_lock = true;
		break;
	    }
	}
	return sep_lock;
    }

    /**
     * pos is a zero-based choice index, shifted by one because bit 0 is the card-wide lock.
     */
    public boolean isSeparateInterlockedAt(int pos) {
	return sep_interlocked[pos + 1];
    }

    /**
     * Any limit update rereads both limits, and nothing happens until both hold real values. Then
     * the formatted range is shown, and a pending modified value that now falls outside it is
     * reported to the listener and cleared. Example: format "%s - %s" with limits 0 and 100 shows
     * "0 - 100".
     */
    public void rangeUpdated(Object val) {
	Object r0 = range[0].getValue();
	Object r1 = range[1].getValue();
	if (r0 == null || r0 == DUndefLink.unconnected ||
			  r0 == DUndefLink.unreliable ||
	    r1 == null || r1 == DUndefLink.unconnected ||
			  r1 == DUndefLink.unreliable) {
	   return;
	}

	if (Debug.control) {
	    DMsg.info(true, "range updated: from " +
			    r0.toString() + " to " + r1.toString());
	}

	if (entry.range.label != null) {
	    if (entry.range.format != null) {
		rangeDisp.setValue(Stdio.sprintf(entry.range.format,
					new String[] {r0.toString(),
						       r1.toString()}));
	    } else {
		System.err.println("no format for range specified.");
	    }
	}

	if (entry.output != null) {
	    Object mv = modifier.getModifiedValue();
	    if (mv != null) {
		if (compareWithLimits(mv) != 0) {
		    Viewer v = getViewer();
		    if (v instanceof DControlViewer &&
			((DControlViewer) v).listener != null) {
			((DControlViewer) v).listener.rangeOver(mv,
						range[0].getValue(),
						range[1].getValue());
		    }
		    modifier.setValue(null);
		    modifier.updateStatus();
		    sender_updateStatus();
		    redrawDamagedRegion();
		}
	    }
	}
    }

    /**
     * Sizes the card to a DControlViewer's preferred sheet size, or else to the size of the
     * viewer's parent, then revalidates the viewer. This runs under the AWT tree lock. The viewer
     * must be an AWT Container for the cast to hold.
     */
    public void addNotify() {
	synchronized (getTreeLock()) {
	    super.addNotify();
	    Viewer viewer = getViewer();
	    Container v = (Container) viewer;
	    Dimension sz =
		(viewer instanceof DControlViewer)?
		    ((DControlViewer) viewer).getPreferredSheetSize():
		    v.getParent().getSize();
	    setWidth(sz.width);
	    setHeight(sz.height);
	    updateBounds(transform);
	    v.invalidate();
	    v.validate();
	}
    }

    /**
     * Clears the text modifier's selection when the card leaves its container.
     */
    public void removeNotify() {
	synchronized (getTreeLock()) {
	    super.removeNotify();
	    if (modifier instanceof AOModifier) {
		((AOModifier) modifier).setSelected(false);
	    }
	}
    }

    /**
     * Returns the largest font no bigger than pt, or the smallest font when all are bigger; the
     * array must be in ascending size order. Examples: 10 gives the 10 pt font, 4 gives 6 pt, 20
     * gives 12 pt.
     */
    protected Font getFixedPitchFont(int pt) {
	Font[] fs = getFixedPitchFonts();
	for (int i = fs.length - 1; i >= 0; i--) {
	    Font fn = fs[i];
	    if (pt >= fn.getSize()) {
		return fn;
	    }
	}
	return fs[0];
    }

    /**
     * Moves the inhibitor and each of its toggles to x; every child must be a DToggleButton or the
     * cast fails.
     */
    protected void doSetInhibitorX(int x) {
	DComponent[] items = inhibitor.getKids();
	inhibitor.super_setX(x);
	if (items != null) {
	    for (int i = 0; i < items.length; i++) {
		DToggleButton item = (DToggleButton) items[i];
		item.setX(x);
		item.updateBounds(transform);
	    }
	}
    }

    /**
     * Stacks the toggles one row apart from y: item i gets y + 28 * i with the defaults.
     */
    protected void doSetInhibitorY(int y) {
	DComponent[] items = inhibitor.getKids();
	inhibitor.super_setY(y);
	if (items != null) {
	    int ht = getButtonHeight();
	    int sep = getButtonSep();
	    for (int i = 0; i < items.length; i++) {
		DToggleButton item = (DToggleButton) items[i];
		item.setY(y + (ht + sep) * i);
		item.updateBounds(transform);
	    }
	}
    }

    protected void doSetInhibitorWidth(int wd) {
	DComponent[] items = inhibitor.getKids();
	inhibitor.super_setWidth(wd);
	if (items != null) {
	    for (int i = 0; i < items.length; i++) {
		DToggleButton item = (DToggleButton) items[i];
		item.setWidth(wd);
		item.updateBounds(transform);
	    }
	}
    }

    /**
     * The box grows to fit its rows: two items need (26 + 2) * 2 - 2 = 54 px, so a smaller height
     * is raised to 54.
     */
    protected void doSetInhibitorHeight(int ht) {
	DComponent[] items = inhibitor.getKids();
	if (items != null) {
	    int bht = getButtonHeight();
	    int sep = getButtonSep();
	    inhibitor.super_setHeight(
		    Math.max(ht, (bht + sep) * items.length - sep));
	    for (int i = 0; i < items.length; i++) {
		DToggleButton item = (DToggleButton) items[i];
		item.setHeight(bht);
		item.updateBounds(transform);
	    }
	} else {
	    inhibitor.super_setHeight(ht);
	}
    }

    /**
     * Only the toggle-list modifier has items to move; for the text modifier these four helpers do
     * nothing.
     */
    protected void doSetModifierX(int x) {
	if (modifier instanceof DOModifier) {
	    DComponent[] items = ((DOModifier) modifier).getKids();
	    if (items != null) {
		for (int i = 0; i < items.length; i++) {
		    DToggleButton item = (DToggleButton) items[i];
		    item.setX(x);
		    item.updateBounds(transform);
		}
	    }
	}
    }

    protected void doSetModifierY(int y) {
	if (modifier instanceof DOModifier) {
	    DComponent[] items = ((DOModifier) modifier).getKids();
	    if (items != null) {
		int ht = getButtonHeight();
		int sep = getButtonSep();
		for (int i = 0; i < items.length; i++) {
		    DToggleButton item = (DToggleButton) items[i];
		    item.setY(y + (ht + sep) * i);
		    item.updateBounds(transform);
		}
	    }
	}
    }

    protected void doSetModifierWidth(int wd) {
	if (modifier instanceof DOModifier) {
	    DComponent[] items = ((DOModifier) modifier).getKids();
	    if (items != null) {
		for (int i = 0; i < items.length; i++) {
		    DToggleButton item = (DToggleButton) items[i];
		    item.setWidth(wd);
		    item.updateBounds(transform);
		}
	    }
	}
    }

    /**
     * With three choices the box height becomes at least 28 * 3 - 2 = 82 px.
     */
    protected void doSetModifierHeight(int ht) {
	if (modifier instanceof DOModifier) {
	    DComponent[] items = modifier.getKids();
	    if (items != null) {
		int bht = getButtonHeight();
		int sep = getButtonSep();
		modifier.super_setHeight(
			Math.max(ht, (bht + sep) * items.length - sep));
		for (int i = 0; i < items.length; i++) {
		    DToggleButton item = (DToggleButton) items[i];
		    item.setHeight(bht);
		    item.updateBounds(transform);
		}
	    }
	}
    }


    /**
     * The layout code here reads sizes through these getters rather than through the constants, so
     * overriding them resizes the whole card.
     */
    protected int getMarginSize() {
	return MARGIN_SIZE;
    }

    protected int getButtonWidth() {
	return BUTTON_WD;
    }

    protected int getButtonHeight() {
	return BUTTON_HT;
    }

    protected int getButtonSep() {
	return BUTTON_SEP;
    }

    protected int getInsetWidth() {
	return INSET_WD;
    }

    protected int getPagerWidth() {
	return PAGER_WD;
    }

    protected int getPagerDx() {
	return PAGER_DX;
    }

    protected int getInhibitorWidth() {
	return INHIBITOR_WD;
    }

    protected int getInhibitorHeight() {
	return INHIBITOR_HT;
    }


    protected Color getFGColor() {
	return FG_COLOR;
    }

    protected Color getBGColor() {
	return BG_COLOR;
    }


    protected Color getTableFGColor() {
	return TABLE_FG_COLOR;
    }

    protected Color getTableBGColor() {
	return TABLE_BG_COLOR;
    }


    protected Color getEquipTypeFGColor() {
	return EQUIP_TYPE_FG_COLOR;
    }

    protected Color getEquipTypeBGColor() {
	return EQUIP_TYPE_BG_COLOR;
    }

    protected DAlignment getEquipTypeAlignment() {
	return EQUIP_TYPE_ALIGNMENT;
    }


    protected Color getEquipNameFGColor() {
	return EQUIP_NAME_FG_COLOR;
    }

    protected Color getEquipNameBGColor() {
	return EQUIP_NAME_BG_COLOR;
    }

    protected DAlignment getEquipNameAlignment() {
	return EQUIP_NAME_ALIGNMENT;
    }


    protected Color getEntryNameFGColor() {
	return ENTRY_NAME_FG_COLOR;
    }

    protected Color getEntryNameBGColor() {
	return ENTRY_NAME_BG_COLOR;
    }

    protected DAlignment getEntryNameAlignment() {
	return ENTRY_NAME_ALIGNMENT;
    }


    protected Color getPagerFGColor() {
	return PAGER_FG_COLOR;
    }

    protected Color getPagerBGColor() {
	return PAGER_BG_COLOR;
    }


    protected Color getInhibitorFGColor() {
	return INHIBITOR_FG_COLOR;
    }

    protected Color getInhibitorBGColor() {
	return INHIBITOR_BG_COLOR;
    }

    protected DAlignment getInhibitorAlignment() {
	return INHIBITOR_ALIGNMENT;
    }


    protected Color getLabelFGColor() {
	return LABEL_FG_COLOR;
    }

    protected Color getLabelBGColor() {
	return LABEL_BG_COLOR;
    }

    protected DAlignment getLabelAlignment() {
	return LABEL_ALIGNMENT;
    }


    protected Color getFieldFGColor() {
	return FIELD_FG_COLOR;
    }

    protected Color getFieldBGColor() {
	return FIELD_BG_COLOR;
    }

    protected DAlignment getFieldAlignment() {
	return FIELD_ALIGNMENT;
    }


    protected Color getSenderFGColor() {
	return SENDER_FG_COLOR;
    }

    protected Color getSenderBGColor() {
	return SENDER_BG_COLOR;
    }

    protected DAlignment getSenderAlignment() {
	return SENDER_ALIGNMENT;
    }


    protected Color getCloserFGColor() {
	return CLOSER_FG_COLOR;
    }

    protected Color getCloserBGColor() {
	return CLOSER_BG_COLOR;
    }

    protected DAlignment getCloserAlignment() {
	return CLOSER_ALIGNMENT;
    }


    protected DAlignment getAOModifierAlignment() {
	return AOMODIFIER_ALIGNMENT;
    }

    protected DAlignment getDOModifierAlignment() {
	return DOMODIFIER_ALIGNMENT;
    }


    protected Color getDimmedFGColor() {
	return DIMMED_FG_COLOR;
    }

    protected Color getDimmedBGColor() {
	return DIMMED_BG_COLOR;
    }


    protected Color getInhibitedColor() {
	return INHIBITED_COLOR;
    }

    protected Color getInterlockColor() {
	return INTERLOCK_COLOR;
    }


    /**
     * The font getters are offset by one size: large returns the 16 pt font, normal the 14 pt
     * font, small the 12 pt font.
     */
    protected Font getLargeFont() {
	return HUGE_FONT;
    }

    protected Font getNormalFont() {
	return LARGE_FONT;
    }

    protected Font getSmallFont() {
	return NORMAL_FONT;
    }


    protected Font[] getFixedPitchFonts() {
	return COURIER_FONTS;
    }


    protected DToggleButton getInhibitorItem() {
	return new DToggleButton();
    }

    protected DToggleButton getDOModifierItem() {
	return new DToggleButton();
    }


    /**
     * Returns 0 when the value is in range or cannot be compared: no range, String type, a
     * non-numeric value, a non-numeric limit, or a non-numeric entry type. Magnitude 1 marks a
     * value that appending digits could still bring into range; magnitude 2 one that it cannot.
     * Examples with limits 10..50: 5 gives -1, 60 gives 2, -3 gives -2. With -50..-10: -5 gives 1,
     * -60 gives -2, 3 gives 2.
     */
    protected int compareWithLimits(Object val) {
	if (range == null || entry.type == String.class) {
	    return 0;
	}

	int result = 0;

	if (val instanceof Number) {
	    Object r0 = range[0].getValue();
	    Object r1 = range[1].getValue();
	    if (r0 instanceof Number && r1 instanceof Number) {
		Number lower = (Number) r0;
		Number upper = (Number) r1;
		if (entry.type == Byte.class ||
		    entry.type == Character.class ||
		    entry.type == Short.class ||
		    entry.type == Integer.class ||
		    entry.type == Long.class) {
		    // Integer-like types compare as longs; Float and Double compare as doubles in the next
		    // branch, with the same rules.
		    long iv = ((Number) val).longValue();
		    long lv = lower.longValue();
		    long uv = upper.longValue();
		    if (iv >= 0) {
			if (lv >= 0 && iv < lv) {
			    result = -1;  // < lower
			} else if (uv < 0 || iv > uv) {
			    result = 2;   // > upper
			}
		    } else if (lv >= 0 || iv < lv) {
			result = -2;      // < lower
		    } else if (uv < 0 && iv > uv) {
			result = 1;       // > upper
		    }
		} else if (entry.type == java.lang.Float.class ||
			   entry.type == java.lang.Double.class) {
		    double iv = ((Number) val).doubleValue();
		    double lv = lower.doubleValue();
		    double uv = upper.doubleValue();
		    if (iv >= 0) {
			if (lv >= 0 && iv < lv) {
			    result = -1;  // < lower
			} else if (uv < 0 || iv > uv) {
			    result = 2;   // > upper
			}
		    } else if (lv >= 0 || iv < lv) {
			result = -2;      // < lower
		    } else if (uv < 0 && iv > uv) {
			result = 1;       // > upper
		    }
		}
	    }
	}
	return result;
    }

    /**
     * Locks only when unlocked, so repeated calls do not stack locks; the dimmed colour marks Send
     * as unavailable.
     */
    protected void sender_lock() {
	if (sender.isLocked() == false) {
	    sender.setForeground(getDimmedFGColor());
	    sender.notifyDamage();
	    sender.lock();
	}
    }

    /**
     * Unlocks repeatedly until isLocked is false, so locks stacked by earlier calls are all
     * released.
     */
    protected void sender_unlock() {
	while(sender.isLocked()) { sender.unlock(); };
	sender.setForeground(getSenderFGColor());
	sender.notifyDamage();
    }

    /**
     * The sender's status is always stored, but lock changes follow only when the card is
     * status-sensitive and the status has changed. Statuses 0 and 3 release the lock and re-derive
     * Send; 1 and 2 lock it.
     */
    protected void sender_setStatus(int status) {
	boolean changed = (status != sender.getStatus());
	sender.setStatus(status);
	if (sensitive == false || changed == false) {
	    return;
	}
	switch (status) {
	  case 0:
	  case 3:
	    sender_unlock();
	    sender_updateStatus();
	    break;
	  case 1:
	  case 2:
	    sender_lock();
	  default:
	    break;
	}
    }

    /**
     * Send is enabled only when no text edit is open, nothing unsent has been marked as sent, and
     * there is something to send. With ilv as the server's inhibit state and inhibited as the
     * local choice: both false needs a modified value, exactly one true means an inhibit change is
     * pending, and both true keeps Send locked.
     */
    protected void sender_updateStatus() {
	boolean ilv = (entry.inhibition != null)?
	    booleanValue(inhibitor.in.getValue()): false;
	if (modifier.isEditing() == false &&
	    ((ilv == false) || (inhibited == false)) &&
	    ((ilv == true) || (inhibited == true) ||
	     (modifier.getModifiedValue() != null)) &&
	    (valueSent == false)) {
	    sender_unlock();
	} else {
	    sender_lock();
	}
    }


    /**
     * The unlock path restores the colour only once the arrow is fully unlocked. The lock path
     * locks only unlocked arrows, so a later single unlock undoes it.
     */
    protected void setPageable(boolean pageable) {
	this.pageable = pageable;
	if (pageable) {
	    Color pfgc = getPagerFGColor();
	    prev.unlock();
	    if (prev.isLocked() == false) {
		prev.setForeground(pfgc);
		prev.notifyDamage();
	    }
	    next.unlock();
	    if (next.isLocked() == false) {
		next.setForeground(pfgc);
		next.notifyDamage();
	    }
	} else {
	    Color dfgc = getDimmedFGColor();
	    if (prev.isLocked() == false) {
		prev.lock();
		prev.setForeground(dfgc);
		prev.notifyDamage();
	    }
	    if (next.isLocked() == false) {
		next.lock();
		next.setForeground(dfgc);
		next.notifyDamage();
	    }
	}
    }

    /**
     * Sets every colour slot to one colour, so the widget looks the same pressed, selected or not;
     * callers that need a highlight set the true colour afterwards.
     */
    protected void syncBGColor(DComponent comp, Color col) {
	comp.setBackground(col);
	comp.setBorderColor(col);
	if (comp instanceof DStringButton) {
	    ((DStringButton) comp).setTouchBackground(col);
	}
	if (comp instanceof DToggleButton) {
	    DToggleButton tb = (DToggleButton) comp;
	    tb.setTrueColor(col);
	    tb.setFalseColor(col);
	}
	comp.setFillColor(col);
    }

    /**
     * Unknown values count as true: undefined-link markers, null and unsupported types all give
     * true, so a missing inhibit or interlock state reads as active. Strings go through Boolean
     * parsing, so only "true" in any case gives true.
     */
    protected boolean booleanValue(Object val) {
	return (val instanceof DUndefLink)? true:
	       (val instanceof Boolean)?
		    ((Boolean) val).booleanValue():
	       (val instanceof Number)?
		    ((Number) val).intValue() != 0:
	       (val instanceof String)?
		    new Boolean((String) val).booleanValue():
			    true;
    }

    /**
     * Spreads the value's bits low to high into a 64-slot array; Float and Double use their IEEE
     * bit patterns. Example: Integer 5 sets slots 0 and 2. Any other type, or null, leaves every
     * slot false.
     */
    protected boolean[] booleanValues(Object val) {
	long bits = 0L;
	int  size = 0;
	if (val instanceof Byte) {
	    bits = ((Byte) val).longValue();
	    size = 8;
	} else if (val instanceof Short) {
	    bits = ((Short) val).longValue();
	    size = 16;
	} else if (val instanceof Integer) {
	    bits = ((Integer) val).longValue();
	    size = 32;
	} else if (val instanceof Long) {
	    bits = ((Long) val).longValue();
	    size = 64;
	} else if (val instanceof java.lang.Float) {
	    bits = (long) java.lang.Float.floatToIntBits(
				((java.lang.Float) val).floatValue());
	    size = 32;
	} else if (val instanceof java.lang.Double) {
	    bits = java.lang.Double.doubleToLongBits(
					((java.lang.Double) val).doubleValue());
	    size = 64;
	}
	boolean[] vals = new boolean[64];
	long pos = 1;
	for (int i = 0; i < size; i++) {
	    vals[i] = ((bits & pos) != 0);
	    pos <<= 1;
	}
	return vals;
    }

    /**
     * Accepts only '0' to '9', unlike Character.isDigit, which also accepts digits from other
     * scripts.
     */
    protected boolean isAsciiDigit(char c) {
	return (c == '0' || c == '1' || c == '2' || c == '3' || c == '4' ||
		c == '5' || c == '6' || c == '7' || c == '8' || c == '9');
    }


    /**
     * One static text field for all cards; AOModifier moves it into the viewer over itself while
     * editing and takes it out again when editing ends.
     */
    protected static final TextField field = new TextField();

    protected static final String NULL_STRING = "null";
    protected static final String OUT_OF_CHOICES_STRING =
					    "value out of range";


    protected static final int MARGIN_SIZE  = 0;

    protected static final int BUTTON_WD  = 190;
    protected static final int BUTTON_HT  =  26;
    protected static final int BUTTON_SEP =   2;

    protected static final int INSET_WD   =  16;
    protected static final int PAGER_WD   =   8;
    /**
     * Negative, so the arrows extend 3 px beyond the column edges and the entry name gets 180 px
     * instead of 170.
     */
    protected static final int PAGER_DX   =  -3;

    /**
     * Equals two stacked inhibitor rows: (26 + 2) * 2 - 2 = 54.
     */
    protected static final int INHIBITOR_HT  =  54;
    protected static final int INHIBITOR_WD  = 150;

    protected static final Color FG_COLOR = Color.black;
    protected static final Color BG_COLOR =	Color.lightGray;

    protected static final Color TABLE_FG_COLOR	= FG_COLOR;
    protected static final Color TABLE_BG_COLOR	= BG_COLOR;

    protected static final Color EQUIP_TYPE_FG_COLOR	= Color.white;
    protected static final Color EQUIP_TYPE_BG_COLOR	= new Color( 255, 64, 128);
    protected static final DAlignment EQUIP_TYPE_ALIGNMENT	= DAlignment.LEFT;

    protected static final Color EQUIP_NAME_FG_COLOR	= Color.white;
    protected static final Color EQUIP_NAME_BG_COLOR	= BG_COLOR;
    protected static final DAlignment EQUIP_NAME_ALIGNMENT	= DAlignment.LEFT;

    protected static final Color ENTRY_NAME_FG_COLOR	= EQUIP_NAME_FG_COLOR;
    protected static final Color ENTRY_NAME_BG_COLOR	= Color.gray;
    protected static final DAlignment ENTRY_NAME_ALIGNMENT	= DAlignment.LEFT;


    protected static final Color PAGER_FG_COLOR		= FG_COLOR;
    protected static final Color PAGER_BG_COLOR		= BG_COLOR;

    protected static final Color INHIBITOR_FG_COLOR	= FG_COLOR;
    protected static final Color INHIBITOR_BG_COLOR	= BG_COLOR;
    protected static final DAlignment INHIBITOR_ALIGNMENT	= DAlignment.CENTER;

    protected static final Color LABEL_FG_COLOR		= Color.white;
    protected static final Color LABEL_BG_COLOR		= BG_COLOR;
    protected static final DAlignment LABEL_ALIGNMENT		= DAlignment.LEFT;

    protected static final Color FIELD_FG_COLOR		= FG_COLOR;
    protected static final Color FIELD_BG_COLOR		= Color.white;
    protected static final DAlignment FIELD_ALIGNMENT		= DAlignment.RIGHT;

    protected static final Color SENDER_FG_COLOR	= FG_COLOR;
    protected static final Color SENDER_BG_COLOR	= BG_COLOR;
    protected static final DAlignment SENDER_ALIGNMENT	= DAlignment.CENTER;

    protected static final Color CLOSER_FG_COLOR	= FG_COLOR;
    protected static final Color CLOSER_BG_COLOR	= BG_COLOR;
    protected static final DAlignment CLOSER_ALIGNMENT	= DAlignment.CENTER;

    protected static final DAlignment AOMODIFIER_ALIGNMENT= DAlignment.RIGHT;
    protected static final DAlignment DOMODIFIER_ALIGNMENT= DAlignment.LEFT;

    protected static final Color DIMMED_FG_COLOR	= Color.gray;
    protected static final Color DIMMED_BG_COLOR	= BG_COLOR;

    protected static final Color INHIBITED_COLOR	= Color.yellow;

    protected static final Color INTERLOCK_COLOR	= Color.red;

    protected static final Font HUGE_FONT = new Font("Serif", Font.PLAIN, 16);
    protected static final Font LARGE_FONT = new Font("Serif", Font.PLAIN, 14);
    protected static final Font NORMAL_FONT = new Font("Serif", Font.PLAIN, 12);
    protected static final Font SMALL_FONT = new Font("Serif", Font.PLAIN, 10);
    /**
     * Must stay in ascending size order for getFixedPitchFont.
     */
    protected static final Font COURIER_FONTS[] = new Font[] {
	new Font("Courier", Font.PLAIN,  6),
	new Font("Courier", Font.PLAIN,  7),
	new Font("Courier", Font.PLAIN,  8),
	new Font("Courier", Font.PLAIN,  9),
	new Font("Courier", Font.PLAIN, 10),
	new Font("Courier", Font.PLAIN, 11),
	new Font("Courier", Font.PLAIN, 12),
    };

    protected static final int TEXTFIELD_COLS		= 16;

    /**
     * The shared surface of both modifier kinds, so the card can place, lock, colour and query
     * either one; the text modifier returns null from getKids.
     */
    public interface Modifier {
	public void setX(int x);
	public void setY(int y);
	public void setWidth(int wd);
	public void setHeight(int ht);
	public void setMarginWidth(int width);
	public void setMarginHeight(int height);
	public void setBorderWidth(int width);
	public void setBorder(int border);
	public void setBorderStyle(DBorderStyle borderStyle);
	public void setForeground(Color fgc);
	public void setBackground(Color bgc);
	public void setTouchForground(Color fgc);
	public void setTouchBackground(Color bgc);
	public void setFillColor(Color color);
	public void setFillBackground(Color color);
	public void setFillStyle(DFillStyle fillStyle);
	public void setBorderColor(Color color);
	public void setOrientation(DOrientation orientation);
	public void setAlignment(DAlignment alignment);
	public void updateBounds(DTransform transform);
	public void notifyDamage();
	public void super_setX(int x);
	public void super_setY(int y);
	public void super_setWidth(int wd);
	public void super_setHeight(int ht);
	public int getX();
	public int getY();
	public int getWidth();
	public int getHeight();
	public DComponent[] getKids();
	public boolean isLocked();
	public void lock();
	public void unlock();
	public boolean isEditing();
	public void setValue(Object value);
	public void setStatus(int status);
	public void updateStatus();
	public Object getModifiedValue();
    }

    /**
     * A two-toggle box whose item 0 means inhibit. The size setters skip item placement while the
     * outer inhibitor field is still null, that is, during this box's own construction, because
     * the doSetInhibitor helpers read that field.
     */
    public class Inhibitor extends CtrlToggleBox {
	public void setX(int x) {
	    super_setX(x);
	    if (inhibitor != null) {
		doSetInhibitorX(x);
	    }
	}

	public void setY(int y) {
	    super_setY(y);
	    if (inhibitor != null) {
		doSetInhibitorY(y);
	    }
	}

	public void setWidth(int wd) {
	    super_setWidth(wd);
	    if (inhibitor != null) {
		doSetInhibitorWidth(wd);
	    }
	}

	public void setHeight(int ht) {
	    super_setHeight(ht);
	    if (inhibitor != null) {
		doSetInhibitorHeight(ht);
	    }
	}

	public void super_setX(int x) {
	    super.setX(x);
	}

	public void super_setY(int y) {
	    super.setY(y);
	}

	public void super_setWidth(int wd) {
	    super.setWidth(wd);
	}

	public void super_setHeight(int ht) {
	    super.setHeight(ht);
	}


	/**
	 * lock is the inherited lock counter; any nonzero value counts as locked.
	 */
	public boolean isLocked() {
	    return (lock != 0);
	}

	/**
	 * The counter is raised only once, while propagation always runs, so the items follow the
	 * box's state.
	 */
	public void lock() {
	    if (isLocked() == false) {
		super.lock();
	    }
	    propagateLock();
	}

	public void unlock() {
	    super.unlock();
	    propagateLock();
	}

	/**
	 * The same pattern as the card's sender: store the status, then lock or unlock only when
	 * sensitive and changed.
	 */
	public void setStatus(int status) {
	    boolean changed = (status != getStatus());
	    super.setStatus(status);
	    if (sensitive == false || changed == false) {
		return;
	    }
	    switch (status) {
	      case 0:
	      case 3:
		unlock();
		break;
	      case 1:
	      case 2:
		lock();
	      default:
		break;
	    }
	}

	public void updateStatus() {
	    updateColors();
	}

	/**
	 * Re-applies its own bounds once realized, so the items get stacked, and syncs their locks.
	 */
	public void addNotify() {
	    super.addNotify();
	    setX(getX());
	    setY(getY());
	    setWidth(getWidth());
	    setHeight(getHeight());
	    propagateLock();
	}

	/**
	 * Selects item 0 for true and item 1 for false. An already selected item is first cleared with
	 * the listener detached, so that selecting it again fires exactly one itemStateChanged, which
	 * recomputes inhibited even when nothing changed.
	 */
	public void setInhibited(boolean val) {
	    DToggleButton tb = (DToggleButton) getKids()[(val)? 0: 1];
	    if (tb.isSelected()) {
		tb.removeItemListener(Inhibitor.this);
		tb.setSelected(false);
		tb.addItemListener(Inhibitor.this);
	    }
	    tb.setSelected(true);
	}

	/**
	 * Item 0 selected gives value 0, so inhibited becomes true. A local change marks the value
	 * sent when it matches the server state, leaving nothing to send, and unsent when it differs;
	 * a server-driven change leaves valueSent alone.
	 */
	public void itemStateChanged(ItemEvent ev) {
	    super.itemStateChanged(ev);
	    Number val = (Number) getValue();
	    if (val != null) {
		inhibited = (val.intValue() == 0);
	    }
	    if (srvUpdated == false) {
		valueSent = (inhibited == booleanValue(in.getValue()));
	    }
	    inhibitor.updateStatus();
	    modifier.updateStatus();
	    sender_updateStatus();
	    redrawDamagedRegion();
	}


	/**
	 * entry.inhibition.labels needs at least two entries; each toggle shows the same label whether
	 * selected or not.
	 */
	protected Inhibitor(ControllerModel.Link link) {
	    int ht = getButtonHeight();

	    Color ifgc = getInhibitorFGColor();
	    Color ibgc = getInhibitorBGColor();
	    Color dfgc = getDimmedFGColor();

	    DAlignment ia = getInhibitorAlignment();

	    Color zc = DColor.parseInt(0);
	    DFillStyle zfs = DFillStyle.parseInt(0);
	    Font fn = getNormalFont();

	    DComponent items[] = new DComponent[2];
	    DToggleButton item;
	    for (int i = 0; i < items.length; i++) {
		items[i] = item = getInhibitorItem();
		item.setBorderWidth(4);
		item.setBorderStyle(DBorderStyle.RAISED);
		syncBGColor(item, ibgc);
		item.setForeground(dfgc);
		item.setTouchForground(ifgc);
		item.setStatusSensitive(sensitive);
		item.setFillStyle(zfs);
		item.setFillBackground(zc);
		item.setFont(fn);
		item.setAlignment(ia);
		item.setMarginWidth(16);
		item.setMarginHeight(0);
		item.setOrientation(DOrientation.LEFT);
	    }
	    item = (DToggleButton) items[0];
	    item.setTrueString(entry.inhibition.labels[0]);
	    item.setFalseString(entry.inhibition.labels[0]);
	    item = (DToggleButton) items[1];
	    item.setTrueString(entry.inhibition.labels[1]);
	    item.setFalseString(entry.inhibition.labels[1]);
	    setKids(items);
	    setSameWidth(1);
	    setSameHeight(1);
	    setSpacing(0);
	    setSubSpacing(2);
	    setMaximum(-1);
	    setAllowNoSelect(0);

	    in.setDataTag(link.typeID, link.instID, link.attrID);

	    if (Debug.control) {
		DMsg.info(true, "inhibition: <" + link.typeID +
				    ", " + "0x" + Long.toHexString(link.instID) +
				    ", " + link.attrID + ">");
	    }
	}


	/**
	 * The server's inhibit state; updateColors, sender_updateStatus, the modifiers and
	 * SenderAction all compare the local choice against it.
	 */
	final DModelLink in = new DModelLink();
	boolean srvUpdated = false;

	protected void setSrvUpdated(boolean srvUpdated) {
	    this.srvUpdated = srvUpdated;
	}

	/**
	 * When locked, only unlocked items are locked, so locks do not stack; when unlocked, every
	 * item is unlocked.
	 */
	protected void propagateLock() {
	    DComponent[] items = getKids();
	    if (items != null) {
		if (isLocked()) {
		    for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof DToggleButton) {
			    DToggleButton item = (DToggleButton) items[i];
			    if (item.isLocked() == false) {
				item.lock();
			    }
			}
		    }
		} else {
		    for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof DToggleButton) {
			    ((DToggleButton) items[i]).unlock();
			}
		    }
		}
		updateColors();
	    }
	}

	/**
	 * The selected item takes valueColor while the local choice differs from the server and has
	 * not been sent, marking a pending change.
	 */
	protected void updateColors() {
	    DComponent[] items = getKids();
	    if (items != null) {
		Color fgc = getInhibitorFGColor();
		boolean ilv = booleanValue(in.getValue());
		Color ibgc = getInhibitorBGColor();
		Color col = (valueColor != null && ilv != inhibited &&
			     valueSent == false)?
				valueColor: ibgc;
		for (int i = 0; i < items.length; i++) {
		    if (items[i] instanceof DToggleButton) {
			DToggleButton item = (DToggleButton) items[i];
			syncBGColor(item, ibgc);
			item.setTrueColor(col);
			item.setForeground(fgc);
			item.setTouchForground(fgc);
			item.notifyDamage();
		    }
		}
	    }
	}
    }

    /**
     * A toggle list with one item per choice; the selected item's index is passed to the output
     * expression.
     */
    public class DOModifier extends CtrlToggleBox implements Modifier {
	public void setX(int x) {
	    super_setX(x);
	    if (Controller.this != null) {
		doSetModifierX(x);
	    }
	}

	public void setY(int y) {
	    super_setY(y);
	    if (Controller.this != null) {
		doSetModifierY(y);
	    }
	}

	public void setWidth(int wd) {
	    super_setWidth(wd);
	    if (Controller.this != null) {
		doSetModifierWidth(wd);
	    }
	}

	public void setHeight(int ht) {
	    super_setHeight(ht);
	    if (Controller.this != null) {
		doSetModifierHeight(ht);
	    }
	}

	public void super_setX(int x) {
	    super.setX(x);
	}

	public void super_setY(int y) {
	    super.setY(y);
	}

	public void super_setWidth(int wd) {
	    super.setWidth(wd);
	}

	public void super_setHeight(int ht) {
	    super.setHeight(ht);
	}


	public boolean isLocked() {
	    return (lock != 0);
	}

	public void lock() {
	    if (isLocked() == false) {
		super.lock();
	    }
	    propagateLock();
	}

	/**
	 * Releases the box lock so unaffected choices stay usable, then locks or unlocks each item by
	 * its own interlock bit.
	 */
	public void sep_lock() {
	    super.unlock();
	    propagateSeparateLock();
	}

	public void unlock() {
	    super.unlock();
	    propagateLock();
	}

	/**
	 * Toggle selection never counts as an open edit, so it never blocks Send.
	 */
	public boolean isEditing() {
	    return false;
	}

	public void setValue(Object val) {
	    super.setValue(val);
	    notifyDamage();
	}

	/**
	 * Locking through status also clears the selection, so nothing stale is sent afterwards.
	 */
	public void setStatus(int status) {
	    boolean changed = (status != getStatus());
	    super.setStatus(status);
	    if (sensitive == false || changed == false) {
		return;
	    }
	    switch (status) {
	      case 0:
	      case 3:
		unlock();
		break;
	      case 1:
	      case 2:
		lock();
		setValue(null);
	      default:
		break;
	    }
	}

	/**
	 * Global interlock or inhibition locks everything and clears the selection. Otherwise any
	 * separately locked choice locks just those items, and a selected choice that is itself locked
	 * is cleared. Example: choices A, B, C with bit 2 set and B selected clears B, while A
	 * selected would stay. Otherwise all items unlock, and emergency mode marks the value unsent
	 * so Send stays available.
	 */
	public void updateStatus() {
	    if (isGlobalInterlocked() || inhibited ||
		(entry.inhibition != null &&
		 booleanValue(inhibitor.in.getValue()))) {
		lock();
		setValue(null);
	    } else if (isSeparateInterlocked(getKids().length)) {
		sep_lock();

		Object obj = getValue();
		if (obj != null && obj instanceof Number) {
		    int idx = ((Number) obj).intValue();
		    Component item = getKids()[idx];
		    if (item instanceof DToggleButton) {
			DToggleButton button = (DToggleButton) item;
			if (isSeparateInterlockedAt(idx) && button.isSelected()) {
			    setValue(null);
			}
		    }
		}
	    } else {
		unlock();

		if (emergency) {
		    valueSent = false;
		}
	    }
	    updateColors();
	}

	/**
	 * In emergency mode the fixed value is returned whatever is selected; otherwise the current
	 * selection, possibly null, is passed through the output expression.
	 */
	public Object getModifiedValue() {
	    if (emergency) {
		return emergencyValue;
	    } else {
		return entry.output.expr.evaluate(new Object[] {getValue()});
	    }
	}


	public void addNotify() {
	    super.addNotify();
	    setX(getX());
	    setY(getY());
	    setWidth(getWidth());
	    setHeight(getHeight());
	    propagateLock();
	}

	/**
	 * Selecting a choice marks it unsent; clearing the selection leaves nothing to send.
	 */
	public void itemStateChanged(ItemEvent ev) {
	    super.itemStateChanged(ev);
	    Object val = getValue();
	    valueSent = (val == null);
	    outputUpdated(val);
	}


	protected DOModifier() {
	    int ht = getButtonHeight();

	    Color tfgc = getTableFGColor();
	    Color tbgc = getTableBGColor();
	    Color dfgc = getDimmedFGColor();

	    DAlignment domoa = getDOModifierAlignment();

	    Color zc = DColor.parseInt(0);
	    DFillStyle zfs = DFillStyle.parseInt(0);
	    Font fn = getNormalFont();

	    DComponent[] items = new DComponent[entry.choices.length];
	    DToggleButton item;
	    for (int i = 0; i < items.length; i++) {
		items[i] = item = getDOModifierItem();
		item.setBorderWidth(4);
		item.setBorderStyle(DBorderStyle.RAISED);
		syncBGColor(item, tbgc);
		item.setForeground(dfgc);
		item.setTouchForground(tfgc);
		item.setStatusSensitive(sensitive);
		item.setFillStyle(zfs);
		item.setFillBackground(zc);
		item.setFont(fn);
		item.setAlignment(domoa);
		item.setMarginWidth(16);
		item.setMarginHeight(0);
		item.setOrientation(DOrientation.LEFT);
		item.setTrueString(entry.choices[i]);
		item.setFalseString(entry.choices[i]);
	    }
	    setKids(items);
	    setSameWidth(1);
	    setSameHeight(1);
	    setSpacing(0);
	    setSubSpacing(2);
	    setMaximum(-1);
	    setAllowNoSelect(1);
	}


	protected void propagateLock() {
	    DComponent[] items = getKids();
	    if (items != null) {
		if (isLocked()) {
		    for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof DToggleButton) {
			    DToggleButton item = (DToggleButton) items[i];
			    if (item.isLocked() == false) {
				item.lock();
			    }
			}
		    }
		} else {
		    for (int i = 0; i < items.length; i++) {
			if (items[i] instanceof DToggleButton) {
			    ((DToggleButton) items[i]).unlock();
			}
		    }
		}
		updateColors();
	    }
	}

	/**
	 * Item i follows bit i + 1, because bit 0 is the card-wide lock.
	 */
	protected void propagateSeparateLock() {
	    Component[] items = getKids();
	    if (items != null) {
		for (int i = 0; i < items.length; i++) {
		    if (items[i] instanceof DToggleButton) {
			DToggleButton item = (DToggleButton) items[i];
			if (sep_interlocked[i + 1]) {
			    if (item.isLocked() == false) {
				item.lock();
			    }
			} else {
			    item.unlock();
			}
		    }
		}
		updateColors();
	    }
	}

	/**
	 * Colours are left alone while a sensitive card is in status 1 or 2. Otherwise the foreground
	 * is chosen in this order: unlocked, interlocked, inhibited, dimmed. A separately interlocked
	 * item always shows the interlock colour.
	 */
	protected void updateColors() {
	    if (sensitive && (status == 1 || status == 2)) {
		return;
	    }
	    DComponent[] items = getKids();
	    if (items != null) {
		Color fgc = (isLocked() == false)?
		                getTableFGColor():
		            (isGlobalInterlocked())?
		                getInterlockColor():
		            (entry.inhibition != null &&
			     booleanValue(inhibitor.in.getValue()))?
		                getInhibitedColor():
		                getDimmedFGColor();
		Color tbgc = getTableBGColor();
		Color col = (valueColor != null && getModifiedValue() != null &&
			     valueSent == false)?
				valueColor: tbgc;
		for (int i = 0; i < items.length; i++) {
		    if (items[i] instanceof DToggleButton) {
			DToggleButton item = (DToggleButton) items[i];
			syncBGColor(item, tbgc);
			item.setTrueColor(col);
			item.setForeground(((sep_interlocked[i + 1])?
			                        getInterlockColor(): fgc));
			item.setTouchForground(fgc);
			item.notifyDamage();
		    }
		}
	    }
	}
    }

    /**
     * A text-entry modifier: selecting it overlays the shared text field, typed keys are checked
     * as they arrive, and Enter parses, checks and rounds the text into value.
     */
    public class AOModifier extends DStringButton
			       implements Modifier,
					  FocusListener, KeyListener {
	public void doSelected(boolean selected) {
	    if (selected) {
		doSelect();
	    } else {
		doDeselect();
	    }
	}

	/**
	 * Opens only when not already editing and not locked. The field is added to the sheet's parent
	 * container, prefilled with the current value (Float and Double values reformatted with
	 * valForm, and emptied if that fails), selected in full and given focus.
	 */
	public void doSelect() {
	    if ((editing == false) && isLocked() == false) {
		editing = true;
		sender_updateStatus();
		redrawDamagedRegion();
		field.addFocusListener(this);
		field.addKeyListener(this);
		Component c = getParent();
		Container viewer = c.getParent();
		viewer.add(field);

		String str = (value != null)? value.toString(): null;
		if ((entry.type == java.lang.Float.class ||
		     entry.type == java.lang.Double.class) &&
		    str != null && valForm != null) {
		    try {
			str = Stdio.sprintf(valForm, new Object[] {str});
		    } catch (NumberFormatException e) {
			str = null;
		    }
		}

		field.setText(str);
		if (str != null) {
		    field.setCaretPosition(str.length());
		}
		field.selectAll();
		field.setVisible(true);
		field.requestFocus();
	    }
	}

	/**
	 * Takes the field out of its container, detaches the listeners, clears the text and re-derives
	 * Send, which sender_updateStatus keeps locked while editing.
	 */
	public void doDeselect() {
	    if (editing) {
		Container sheet = getParent();
		if (sheet != null) {
		    Container viewer = sheet.getParent();
		    if (viewer != null) {
			viewer.remove(field);
		    }
		}
		field.setVisible(false);
		field.removeFocusListener(this);
		field.removeKeyListener(this);
		field.setText(null);
		editing = false;
		notifyDamage();
		sender_updateStatus();
		redrawDamagedRegion();
	    }
	}


	public void setX(int x) {
	    super_setX(x);
	    if (Controller.this != null) {
		doSetModifierX(x);
	    }
	}

	public void setY(int y) {
	    super_setY(y);
	    if (Controller.this != null) {
		doSetModifierY(y);
	    }
	}

	/**
	 * The shared field follows this button's bounds whenever the width or height changes.
	 */
	public void setWidth(int wd) {
	    super_setWidth(wd);
	    if (Controller.field != null) {
		Controller.field.setBounds(getBounds());
	    }
	    if (Controller.this != null) {
		doSetModifierWidth(wd);
	    }
	}

	public void setHeight(int ht) {
	    super_setHeight(ht);
	    if (Controller.field != null) {
		Controller.field.setBounds(getBounds());
	    }
	    if (Controller.this != null) {
		doSetModifierHeight(ht);
	    }
	}

	public void super_setX(int x) {
	    super.setX(x);
	}

	public void super_setY(int y) {
	    super.setY(y);
	}

	public void super_setWidth(int wd) {
	    super.setWidth(wd);
	}

	public void super_setHeight(int ht) {
	    super.setHeight(ht);
	}

	public void setForeground(Color fgc) {
	    super.setForeground(fgc);
	}

	public void setBackground(Color bgc) {
	    super.setBackground(bgc);
	}

	public DComponent[] getKids() { return null; }

	public boolean isLocked() {
	    return (lock != 0);
	}

	/**
	 * Locking also clears the selection, which ends any open edit.
	 */
	public void lock() {
	    if (isLocked() == false) {
		super.lock();
	    }
	    setSelected(false);
	    updateColors();
	}

	public void unlock() {
	    super.unlock();
	    updateColors();
	}

	public boolean isEditing() {
	    return editing;
	}

	/**
	 * Before the card has an entry, the value goes straight to the button. A null value clears it
	 * and String entries store the text as is. Other types are built through the String
	 * constructor, with Float and Double text first reformatted by valForm; a parse failure gives
	 * null. Any value outside the limits is reported to the listener and dropped. A value that
	 * survives is rounded by step and shown through entry.format.
	 */
	public void setValue(Object val) {
	    try {
		if (entry == null) {
		    super.setValue(val);
		    return;
		}
	    } catch (NullPointerException e) {
		super.setValue(val);
		return;
	    }

	    String str = (val != null)? val.toString(): null;
	    if (str == null) {
		value = null;
	    } else {
		if (entry.type == String.class) {
		    value = str;
		} else {
		    if ((entry.type == java.lang.Float.class ||
			 entry.type == java.lang.Double.class) && val != null &&
								    valForm != null) {
				try {
				    str = Stdio.sprintf(valForm, new Object[] {val});
				} catch (NumberFormatException e) {
				    str = null;
				}
		    }
		    try {
			value = constructor.newInstance(str);
		    } catch (Exception e) {
			value = null;
			if (Debug.control) {
			    if (e instanceof InvocationTargetException) {
				DMsg.info(true, "string: \"" + str + "\", " +
						    "method: " + constructor);
				((InvocationTargetException) e)
				    .getTargetException().printStackTrace();
			    } else {
				e.printStackTrace();
			    }
			}
		    }
		    // A nonzero result implies range is set, so the range[0] and range[1] reads below are
		    // covered.
		    if (compareWithLimits(value) != 0) {
			Viewer v = getViewer();
			if (v instanceof DControlViewer &&
			    ((DControlViewer) v).listener != null) {
			    ((DControlViewer) v).listener.rangeOver(value,
							range[0].getValue(),
							range[1].getValue());
			}
			if (Debug.control) {
			    DMsg.info(true, "value out of range: " + value);
			}
			value = null;
		    }
		}
	    }
	    if (value != null) {
		value = roundByStep(value);
		String str2 = value.toString();
		super.setValue((entry.format != null && str2.length() > 0)?
				    Stdio.sprintf(entry.format, new String[] {str2}):
				    str2);
	    } else {
		super.setValue(null);
	    }
	    notifyDamage();
	}

	/**
	 * Remembers whether an edit was open when the status locks the field and reopens it on unlock.
	 * editing is cleared first because doSelect opens the field only when editing is false.
	 */
	public void setStatus(int status) {
	    boolean changed = (status != getStatus());
	    super.setStatus(status);
	    if (sensitive == false || changed == false) {
		return;
	    }
	    switch (status) {
	      case 0:
	      case 3:
		unlock();
		if (wasEditing) {
		    editing = false;
		    setSelected(true);
		}
		break;
	      case 1:
	      case 2:
		wasEditing = editing;
		setSelected(false);
		lock();
	      default:
		break;
	    }
	}

	/**
	 * Unlike the toggle list, only separate interlock bit 1 locks this modifier.
	 */
	public void updateStatus() {
	    if (sensitive && (status == 1 || status == 2)) {
		return;
	    }
	    if (isGlobalInterlocked() || isSeparateInterlocked(1) || inhibited ||
		(entry.inhibition != null &&
		 booleanValue(inhibitor.in.getValue()))) {
		lock();
		setValue(null);
	    } else {
		unlock();
	    }
	    updateColors();
	}

	public Object getModifiedValue() {
	    return entry.output.expr.evaluate(new Object[] {value});
	}


	/**
	 * Places the shared field over this button and gives it the field colours.
	 */
	public void addNotify() {
	    super.addNotify();
	    Controller.field.setBounds(getBounds());
	    Controller.field.setForeground(getFieldFGColor());
	    Controller.field.setBackground(getFieldBGColor());
	}

	public void focusGained(FocusEvent ev) {}

	/**
	 * Losing focus closes the edit without committing the typed text.
	 */
	public void focusLost(FocusEvent ev) {
	    setSelected(false);
	}

	/**
	 * Navigation and deletion keys pass through unchecked. Enter commits through setValue, closes
	 * the edit, marks the value unsent and re-derives the card; Escape closes it and keeps the old
	 * value. Any other key is checked by building the text it would produce, replacing the current
	 * selection.
	 */
	public void keyPressed(KeyEvent ev) {
	    String text = field.getText();
	    int code = ev.getKeyCode();
	    switch (code) {
	      case KeyEvent.VK_BACK_SPACE:
	      case KeyEvent.VK_LEFT:
	      case KeyEvent.VK_UP:
	      case KeyEvent.VK_RIGHT:
	      case KeyEvent.VK_DOWN:
	      case KeyEvent.VK_DELETE:
	      case KeyEvent.VK_CLEAR:
		  break;
	      case KeyEvent.VK_ENTER:
		setValue(text);
		setSelected(false);
		valueSent = false;
		outputUpdated(value);
		ev.consume();
		break;
	      case KeyEvent.VK_ESCAPE:
	      case KeyEvent.VK_CANCEL:
		setSelected(false);
		outputUpdated(value);
		ev.consume();
		break;
	      default:
		if (noKeyPressedCheck || text == null) {
		    break;
		} else {
		    char c = ev.getKeyChar();
		    int ss = field.getSelectionStart();
		    int se = field.getSelectionEnd();
		    String head = (ss > 0)? text.substring(0, ss): "";
		    String tail = (se < text.length())? text.substring(se): "";
		    String str = head + c + tail;
		    int pos = head.length();
		    char[] cs = str.toCharArray();
		    if (entry.type == String.class) {
			break;
		    }
		    boolean isLegal = false;
		    if (entry.type == Boolean.class) {
			new Exception("entry.type indicates Boolean.class")
			    .printStackTrace();
			ev.consume();
		    } else if (entry.type == Byte.class ||
			       entry.type == Character.class ||
			       entry.type == Short.class ||
			       entry.type == Integer.class ||
			       entry.type == Long.class) {
			// Digits are always accepted; '-' only at position 0 and not ahead of another '-'.
			// Example: typing '-' before "12" gives "-12" and is accepted; before "-12" it would
			// give "--12" and is refused.
			isLegal = isAsciiDigit(c) ||
				  (c == '-') && (pos == 0) &&
						(cs.length < 2 || cs[1] != '-');
		    } else if (entry.type == java.lang.Float.class ||
			       entry.type == java.lang.Double.class) {
			// A digit is refused once the part after the last '.' would exceed fraction digits.
			// Example with fraction 2: "3.1" plus '5' gives "3.15", and 4 - 1 - 2 = 1 < 2 passes;
			// another digit gives 5 - 1 - 2 = 2 and is refused. A '.' passes only while the text
			// holds a single dot, and any other character is refused.
			if (c == '-') {
			    isLegal = (pos == 0) && (cs.length < 2 || cs[1] != '-');
			} else if (isAsciiDigit(c)) {
			    isLegal = true;
			    if (fraction >= 0) {
				for (int i = cs.length - 1; i >= 0; i--) {
				    if (cs[i] == '.') {
					isLegal = (cs.length - i - 2 < fraction);
					break;
				    }
				}
			    }
			} else if (c == '.') {
			    boolean found = false;
			    isLegal = true;
			    for (int i = 0; i < cs.length; i++) {
				if (cs[i] == '.') {
				    if (found) {
					isLegal = false;
					break;
				    }
				    found = true;
				}
			    }
			}
		    }
		    // Legal text is parsed and checked against the limits. Magnitude 1 is allowed because
		    // more digits can still fix it: with limits 100..500, "1" gives -1 and "150" gives 0.
		    // Text that does not parse, such as a lone "-", gives null, which compares as 0 and is
		    // accepted.
		    Object val = null;
		    if (isLegal) {
			try {
			    val = constructor.newInstance(str);
			} catch (Exception e) {
			    val = null;
			}
			isLegal = (Math.abs(compareWithLimits(val)) < 2);
		    }
		    // A refused key is reported to the listener and consumed so the character never
		    // reaches the field; keys pressed with Control held are not consumed.
		    if (isLegal == false && (ev.isControlDown()) == false) {
			Viewer v = getViewer();
			if (v instanceof DControlViewer &&
			    ((DControlViewer) v).listener != null) {
			    ((DControlViewer) v).listener.rangeOver(val,
							    (range != null)? range[0].getValue(): null,
							    (range != null)? range[1].getValue(): null);
			}
			ev.consume();
			break;
		    }
		    break;
		}
	    }
	}

	public void keyReleased(KeyEvent ev) {}

	public void keyTyped(KeyEvent ev) {}


	/**
	 * A String constructor that cannot be found is printed and leaves constructor null, so every
	 * later parse yields null.
	 */
	protected AOModifier() {
	    Constructor constructor = null;

	    DAlignment aomoa = getAOModifierAlignment();

	    setLayout(null);
	    setValue(null);
	    setFont(getNormalFont());
	    setAlignment(aomoa);
	    setMarginWidth(16);
	    setMarginHeight(0);
	    setOrientation(DOrientation.LEFT);
	    setStatusSensitive(sensitive);
	    // A status-sensitive field opens by itself when the card's first lock ends (see
	    // setStatus); without status sensitivity nothing opens it but a click.
	    editing = sensitive;

	    try {
		constructor = entry.type.getConstructor(params);
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	    this.constructor = constructor;

	    // number of fraction digits given by the value format, -1 if none
	    int frac = -1;
	    String form = null;
	    // Takes the fraction digit count from the first piece of entry.format. Example: "%.3f"
	    // gives 3, "%.12f" gives 12; a format without '.' leaves -1, which turns off the fraction
	    // check in keyPressed.
	    if (entry.format != null) {
		String fs[] = Stdio.splitf(entry.format);
		if (fs != null && fs.length > 0) {
		    form = fs[0];
		    int idx = form.lastIndexOf('.');
		    if (idx >= 0) {
			char c;
			for (int i = idx + 1, len = form.length(); i < len; i++) {
			    if ((isAsciiDigit((c = form.charAt(i)))) == false) {
				break;
			    }
			    frac *= (frac > 0)? 10: 0;
			    frac += (c - '0');
			}
		    }
		}
	    }
	    valForm = form;
	    fraction = frac;
	    // The step is held as an integer scaled by entry.precision, matching the scale roundByStep
	    // works in.
	    numerator = (entry.step != null)?
			    normalizeWithPrecision(new BigDecimal(entry.step.value)):
			    null;
	}


	protected final Constructor constructor;
	protected final String valForm;
	protected final int fraction;
	protected final BigInteger numerator;


	protected Object value;
	protected boolean editing = true;
	protected boolean wasEditing = editing;


	/**
	 * A press on an unselected field selects it, which opens the edit; a press on a selected field
	 * changes nothing.
	 */
	protected void mousePressed(MouseEvent ev) {
	    if (isSelected() == false) {
		setPressed(true);
		setSelected(true);
	    }
	}

	protected void mouseReleased(MouseEvent ev) {
	    setPressed(false);
	}

	/**
	 * Moves the value down onto the step grid anchored at the lower limit, or at 0 without one.
	 * Integer example: limit 5, step 10, value 37 gives 37 - (32 % 10) = 35. Java's % keeps the
	 * sign of the dividend, so -7 with step 5 gives -5. A step that casts to 0 throws inside the
	 * try, which prints the error and returns the value unrounded.
	 */
	protected Object roundByStep(Object val) {
	    if ((entry.type == String.class) || (entry.step == null)) {
		return val;
	    } else if (val instanceof Number) {
		Object r0 = (range != null)? range[0].getValue(): null;
		if (entry.type == Byte.class ||
			entry.type == Character.class ||
			entry.type == Short.class ||
			entry.type == Integer.class ||
			entry.type == Long.class) {
		    long lv = ((Number) val).longValue();
		    long ll = (r0 instanceof Number)? ((Number) r0).longValue(): 0;
		    long step = (long) entry.step.value;
		    try {
			return constructor.newInstance(Long.toString(lv - ((lv - ll) % step)));
		    } catch (InvocationTargetException e) {
			e.getTargetException().printStackTrace();
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		} else if (entry.type == java.lang.Float.class ||
			   entry.type == java.lang.Double.class) {
		    // Floating values are compared as integers scaled by precision. Example with step 0.25
		    // and precision 2: numerator 25, value 1.37 gives 137, 137 mod 25 = 12, so 125, shown
		    // as 1.25. With lower limit 0.1 (scaled 10): 127 mod 25 = 2, giving 135, so 1.35.
		    // Value -1.37 without a limit gives 12 - 137 = -125, so -1.25.
		    double dv = ((Number) val).doubleValue();
		    double dl = (r0 instanceof Number)? ((Number) r0).doubleValue(): 0;

		    int vs = (dv < 0)? -1: 1;
		    int ls = (r0 instanceof Number)? ((dl < 0)? -1: 1): 1;

		    BigDecimal bdv = new BigDecimal(Math.abs(dv));
		    BigDecimal bdl = (r0 instanceof Number)? new BigDecimal(Math.abs(dl)): null;

		    BigInteger biv = normalizeWithPrecision(bdv);
		    BigInteger bil = (bdl != null)? normalizeWithPrecision(bdl): BigInt00;
		    BigInteger diff = (vs == ls)? biv.subtract(bil): biv.add(bil);
		    BigInteger mod = diff.mod(numerator);
		    // When the value is negative, the result is built as mod - |v|, which
		    // keeps the sign negative after scaling back.
		    BigInteger tbi = (vs == -1)? mod.subtract(biv): biv.subtract(mod);
		    BigDecimal bdr = new BigDecimal(tbi)
					.movePointLeft(entry.precision);
		    try {
			return constructor.newInstance(bdr.toString());
		    } catch (InvocationTargetException e) {
			e.getTargetException().printStackTrace();
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}
	    }
	    return val;
	}

	/**
	 * While locked, the background shows why: the interlock colour for a global lock or bit 1, the
	 * inhibited colour for inhibition, otherwise dimmed. While unlocked, valueColor marks an
	 * unsent modified value.
	 */
	protected void updateColors() {
	    if (sensitive && (status == 1 || status == 2)) {
		return;
	    }
	    if (field != null) {
		if (isLocked()) {
		    Color dfgc = getDimmedFGColor();
		    syncBGColor(this, (isGlobalInterlocked() ||
				       isSeparateInterlocked(1))?  getInterlockColor():
			(entry.inhibition != null &&
			 booleanValue(inhibitor.in.getValue()))?  getInhibitedColor():
			  getDimmedBGColor());
		    setForeground(dfgc);
		    setTouchForground(dfgc);
		    setBorderColor(dfgc);
		} else {
		    Color ffgc = getFieldFGColor();
		    syncBGColor(this, (valueColor != null && getModifiedValue() != null &&
				 valueSent == false)?
				valueColor: getFieldBGColor());
		    setForeground(ffgc);
		    setTouchForground(ffgc);
		    setBorderColor(ffgc);
		}
		notifyDamage();
	    }
	}

	/**
	 * Rounds half up at precision digits by scaling one digit further, adding 5 and dividing by
	 * 10. Example with precision 2: 1.234 becomes 1234, then 1239 / 10 = 123.
	 */
	protected BigInteger normalizeWithPrecision(BigDecimal val) {
	    return val.movePointRight(entry.precision + 1)
		      .toBigInteger()
		      .add(BigInt05)
		      .divide(BigInt10);
	}
    }


    /**
     * The signature used to find each entry type's String constructor.
     */
    protected static final Class[] params = new Class[] {
	String.class
    };

    protected static final BigInteger BigInt00 = new BigInteger("00");
    protected static final BigInteger BigInt05 = new BigInteger("05");
    protected static final BigInteger BigInt10 = new BigInteger("10");

    /**
     * When true, keyPressed accepts every key without checking the text it would produce.
     */
    protected boolean noKeyPressedCheck = false;

    public ControllerModel.Entry entry;

    protected DStringButton[] buttons;

    protected DArrowButton prev;
    protected DArrowButton next;

    protected DStringButton entname;

    protected Inhibitor inhibitor;

    protected DStringButton rangeDisp;
    protected DStringButton stepDisp;

    protected DStringButton display;

    protected DStringButton sender;
    protected DStringButton closer;

    protected Modifier modifier;

    protected DModelLink[] range;

    protected boolean sensitive;
    protected Color valueColor;

    /**
     * True while nothing is pending; SenderAction sets it from the viewer's send result, and the
     * modifiers clear it on a new value.
     */
    protected boolean valueSent = true;
    /**
     * The local inhibit choice, as opposed to the server state read from inhibitor.in.
     */
    protected boolean inhibited = false;
    protected boolean interlocked = false;
    protected boolean pageable = true;

    protected boolean emergency = false;
    protected Object emergencyValue = null;

    /**
     * Bit 0 locks the whole card; bit i + 1 locks choice i.
     */
    protected boolean[] sep_interlocked = new boolean[64];

    /**
     * One press sends one thing. A pending inhibit change is sent first, as Integer 1 or 0 to the
     * inhibition output with a type id chosen by whether the entry has choices; otherwise the
     * modified value goes to the output destination as entry.type. A failed send leaves valueSent
     * false, so Send stays enabled for another try.
     */
    public class SenderAction extends DAction {
	public void executeBody() {
	    Viewer viewer = getViewer();
	    if (viewer == null) {
		System.err.println("cannot acquire the target viewer");
		return;
	    }

	    boolean ilv = (entry.inhibition != null &&
			   booleanValue(inhibitor.in.getValue()));

	    int typeID;
	    long instID;
	    int attrID;
	    Class type;
	    Object val;

	    if (entry.inhibition != null && ilv != inhibited) {
		typeID = (entry.choices != null)?
			     4104:
			     4105;
		instID = entry.inhibition.output.instID;
		attrID = entry.inhibition.output.attrID;
		type = Integer.class;
		val = new Integer(inhibited? 1: 0);
	    } else {
		typeID = entry.output.dest.typeID;
		instID = entry.output.dest.instID;
		attrID = entry.output.dest.attrID;
		type = entry.type;
		val = modifier.getModifiedValue();
	    }
	    if (Debug.control) {
		DMsg.info(true, "sending value: " + val);
	    }
	    // The viewer's result becomes valueSent directly, so a successful send locks Send on the
	    // next status update.
	    valueSent = viewer.sendValue(typeID, instID, attrID, type, val);
	    if (valueSent) {
		if (viewer instanceof DControlViewer &&
		    ((DControlViewer) viewer).listener != null) {
		    ((DControlViewer) viewer).listener.sendValueSuccess(
							    typeID, instID, attrID,
							    type, val);
		}
		if (entry.inhibition != null) {
		    inhibitor.updateStatus();
		}
		modifier.updateStatus();
		sender_updateStatus();
		redrawDamagedRegion();
	    } else {
		if (viewer instanceof DControlViewer &&
		    ((DControlViewer) viewer).listener != null) {
		    ((DControlViewer) viewer).listener.sendValueFail(
							    typeID, instID, attrID,
							    type, val);
		}
		System.err.println("sending values failed");
	    }
	}
    }
}
