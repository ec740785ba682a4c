/*
 * Byte channel through which a Communicator reads and writes events: DataInput and DataOutput,
 * plus connect and disconnect around them.
 */
package jp.co.belvinor.wrc.net;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.PrintWriter;
import java.util.Properties;

/** {@link Communicator}が事象を読み書きする伝送路です。 */
public interface TransportLayer extends DataInput, DataOutput {

	/**
	 * 接続します。例外は<var>err</var>に出力し、投げません。
	 * @return	状態語。失敗したときはビット0x10が立ちます。
	 */
	int connect ( PrintWriter err, Properties props );

	void disconnect ();
}
