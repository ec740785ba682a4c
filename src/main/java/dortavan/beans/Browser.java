package dortavan.beans;

/**
 * Output of the source generators: the reflectors and the info beans write the generated Java
 * lines through it (implemented by DortavanMaker and DortavanStudio).
 */
public interface Browser {

    /** Name of the file being converted, without its extension. */
    public String getNameNoSuffix();

    /**
     * Called once per generated line, in output order; flush follows the last one.
     */
    public void writeLine(String line);

    /** Adds the names of the parts used by the file being converted. */
    public void setKidNames(String[] names);

    /** Called by a generator when its output is complete. */
    public void flush(Object source);

    /** Writes "cname iname = new cname();". */
    public void writeConstructor(String cname, String iname);

    /** Writes "iname.method(aname);", or "method(aname);" when iname is null. */
    public void writeSetter(String iname, String method, String aname);

    /**
     * Takes a whole statement, where the three-argument form builds one.
     */
    public void writeSetter(String sentence);
}
