/*
 * An IOException that also carries an int error code: one of the constants below, or -1 when none
 * was given. A catcher reads the code through getErrorCode.
 */
package dortavan.net.client;

import java.io.IOException;

/**
 * <DL>
 * <DT><B>サーバとのコネクションが壊れた場合のエラー処理</B><DD>
 *
 * 以下のエラーが発生しますが、パケットロス等によるタイムアウトは含みません。
 * <DD><code>HGProtocolHandleException.nullPointer</code>
 * <DD><code>HGProtocolHandleException.applicationServerDown</code>
 *</DL>
 *
 * <DL>
 * <DT><B>サーバとのコネクションが壊れていない場合のエラー処理</B><DD>
 *
 * サービスの処理レベルで発生する異常や、動作が正しくない場合です。
 *
 * <DD><code>HGProtocolHandleException.sendQuery</code>
 * <DD><code>HGProtocolHandleException.sendUpdate</code>
 * <DD><code>HGProtocolHandleException.sendControl</code>
 * <DD><code>HGProtocolHandleException.sendSync</code>
 * <DD><code>HGProtocolHandleException.sendEcho</code>
 * <DD><code>HGProtocolHandleException.sendOpenSession</code>
 * <DD><code>HGProtocolHandleException.sendCloseSession</code>
 * <DD><code>HGProtocolHandleException.sendFlushSession</code>
 * <DD><code>HGProtocolHandleException.sendInstallData</code>
 * <DD><code>HGProtocolHandleException.sendBlockStart</code>
 * <DD><code>HGProtocolHandleException.sendBlockEnd</code>
 * <DD><code>HGProtocolHandleException.sendXOn</code>
 * <DD><code>HGProtocolHandleException.sendXOff</code>
 * <DD><code>HGProtocolHandleException.sendHello</code>
 * <DD><code>HGProtocolHandleException.sendShutdown</code>
 * <DD><code>HGProtocolHandleException.sendNotifyChange</code>
 *
 * </DL>
 */
public class HGProtocolHandleException extends IOException{

	/**
	 * Holds -1 from the message-only constructor. Since nullPointer takes 0, -1 differs from every
	 * constant here.
	 */
	private int errorCode;

	/**
	 * You sended null pointer object to imf subroutine.
	 */
	public static final int nullPointer = 0;

	/**
	 * The codes are plain ints, so the two-argument constructor accepts any value, not only these.
	 */
	public static final int sendQuery = 1001;
	public static final int sendUpdate = 1002;
	public static final int sendControl = 1003;
	public static final int sendSync = 1007;
	public static final int sendEcho = 1008;
	public static final int sendXOn = 1009;
	public static final int sendXOff = 1010;
	public static final int sendOpenSession = 1016;
	public static final int sendCloseSession = 1017;
	public static final int sendFlushSession = 1018;
	public static final int sendInstallData = 1019;
	public static final int sendBlockStart = 1025;
	public static final int sendBlockEnd = 1026;
	public static final int sendHello = 1040;
	public static final int sendShutdown = 1041;
	public static final int sendNotifyChange = 1127;

	/**
	* Application server is down.
	*/
	public static final int applicationServerDown = 2001;

	public HGProtocolHandleException(String msg){
		super(msg);
		errorCode = -1;
	}

	/**
	 * Stores err as given, without checking it against the constants.
	 */
	public HGProtocolHandleException(String msg, int err){
		super(msg);
		setErrorCode(err);
	}

	public int getErrorCode(){
		return errorCode;
	}

	/**
	 * Package-private, so only code in dortavan.net.client can change the code after construction.
	 */
	void setErrorCode(int err){
		errorCode = err;
	}

}
