/*
 * Parses one file with DortavanParser into a DSymbolBuilder bound to the Browser, the package and
 * project names and the file's modification time, then flushes the Browser with this generator.
 * execute is synchronous: it resets the shared DUndefRect list first, then logs each collected
 * entry and throws ParseStopException if any exist. run skips that reset and check and logs a
 * ParseStopException as a warning instead.
 */
package dortavan.bridge;

import dortavan.beans.Browser;
import dortavan.beans.DUndefRect;
import dortavan.util.DMsg;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class GHASymbolGenerator extends Thread {
	InputStreamReader isr;
	Browser br;
	String pName;
	String iName;
    long timeStamp;

	public GHASymbolGenerator(File file, Browser b, String pkgName, String projName)
		throws IOException {
		isr = new FileReader(file);
		br = b;
		pName = pkgName;
		iName = projName;
        timeStamp = file.lastModified();
	}

	public void execute() throws ParseStopException {
		Vector v;
		DUndefRect temp;

		DUndefRect.initUndefs();

		try {
			DortavanParser parser = new DortavanParser();
			parser.parse(isr, new DSymbolBuilder(br, pName, iName, timeStamp));
			isr.close();
		} catch (IOException e) {
			System.err.println(e.toString());
		}

		br.flush(this);

		v = DUndefRect.getUndefs();
		if (v.size() != 0) {
			DMsg.info(true, v.size() + " errors.");
			for (int i = 0; i < v.size(); i++) {
				DMsg.info(true, "Error " + (i + 1) + ": related contents.");
				temp = (DUndefRect) v.elementAt(i);
				DMsg.info(true, temp.getSkippedTokenInfo());
			}
			// 該当するdampクラスがない場合
			throw new ParseStopException("Not Class Is Here!!", "");
		}
	}
 
	public void run() {
		try {
			DortavanParser parser = new DortavanParser();
			parser.parse(isr, new DSymbolBuilder(br, pName, iName, timeStamp));
			isr.close();
		} catch (ParseStopException e) {
			DMsg.warn(true, "SymbolGenerator stopped parsing in " + e + ":" + e.getDirective());
		} catch (IOException e) {
			System.err.println(e.toString());
		}
		// Runs after a successful parse and after either caught exception.
		br.flush(this);
	}
}
