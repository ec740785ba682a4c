package dortavan.net.client;

import dortavan.beans.DComponent;

import java.util.Vector;

/**
 * RAC Control Service Client用のGNP Control Session．<br>
 *
 */
public class DControlSession extends DClientSession {
	/**
	 * Controller ids of this session type: DServiceAgent's header tags of the controller spec
	 * query and of the one-shot value query.
	 */
	protected final static int CONTROLLER_TYPE_ID = 1;
	protected final static int CONTROLLER_INSTANCE_ID = 0x100001;
	protected final static int[] CONTROLLER_ATTR_ID =
	new int[] {
		0x00AA, 0x00AB, 0x00AC,
		0x00AD, 0x00AE, 0x00AF,
		0x00B0, 0x00B1, 0x00B2,
		0x00B3
	};

	public DControlSession(DComponent flushee, Vector dcs) {
		super(flushee, dcs);
	}

	/**
	 * The flushee must be a DComponent here, while the superclass constructor accepts any
	 * GNPFlushable.
	 */
	public DControlSession(DComponent flushee, Vector dcs, int servId) {
		super(flushee, dcs, servId);
	}
}
