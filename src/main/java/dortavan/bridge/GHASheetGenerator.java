/*
 * Parses one file with DortavanParser into a DSheetBuilder bound to the Browser, the package and
 * project names and the file's modification time, then calls the Browser's flush with this
 * generator. The reader is opened in the constructor, so each instance serves one parse. execute
 * runs on the calling thread and turns collected DUndefRect entries into a ParseStopException,
 * while run, the thread body, only logs such an exception as a warning.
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

public class GHASheetGenerator extends Thread {
	InputStreamReader isr;
	Browser br;
	String pName;
	String iName;
	/**
	 * The file's modification time, as in GHASymbolGenerator.
	 */
	long timeStamp;
 
	public GHASheetGenerator(File file, Browser b, String pkgName, String projName)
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

		// Clears the shared undef list, so only entries from this parse are reported below.
		DUndefRect.initUndefs();

		try {
			DortavanParser parser = new DortavanParser();
			parser.parse(isr, new DSheetBuilder(br, pName, iName, timeStamp));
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
			parser.parse(isr, new DSheetBuilder(br, pName, iName, timeStamp));
			isr.close();
		} catch (ParseStopException e) {
			DMsg.warn(true, "SheetGenerator stopped parsing in " + e + ":" + e.getDirective());
		} catch (IOException e) {
			System.err.println(e.toString());
		}
		// Reached whether parsing finished or one of the caught exceptions was logged.
		br.flush(this);
	}
}
