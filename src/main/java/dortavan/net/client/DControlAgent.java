/*
 * Makes defineSession build DControlSession objects, which keep the default server id 0x0201.
 */
package dortavan.net.client;

import dortavan.beans.DComponent;

import java.util.Vector;

import jp.co.belvinor.wrc.net.gnp.GNPFlushable;

/**
 * このクラスは<br>
 *  RAC ControlServiceのClientとして<br>
 *  DControlSessionを生成するエージェント<br>
 *
 */
public class DControlAgent extends DServiceAgent {
	// *****
	// constructors
	// *****
	public DControlAgent(DGNPCommunicator comm) {
		super(comm);
	}

	/**
	 * A flushee that is not a DComponent throws ClassCastException here.
	 */
	protected DClientSession createSession(GNPFlushable flushee, Vector mls) {
		return new DControlSession((DComponent)flushee, mls);
	}
}
