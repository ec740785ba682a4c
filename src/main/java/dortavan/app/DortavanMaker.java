/*
 * Command-line driver for a project of source files (sheets, symbols and one resource file): it
 * creates or opens a project, adds or removes its files, converts them to Java source, compiles
 * that source with an external compiler and packs the class files into a jar. main reads the
 * project name first and then one action, and each action ends the process with one of the int
 * result codes below as the exit status. Conversion sends each file's generator output through
 * this object's write callbacks into a temp file held in fw, and flush then moves that temp file
 * into the final Java file. Many methods share the current work, the writer and the product files,
 * so a project must be opened or created before any action runs.
 */
package dortavan.app;

import dortavan.beans.Browser;
import dortavan.beans.DComponent;
import dortavan.bridge.Bridge;
import dortavan.bridge.GHASheetGenerator;
import dortavan.bridge.GHASymbolGenerator;
import dortavan.bridge.PropertyConverter;
import dortavan.bridge.ResourceGenerator;
import dortavan.bridge.SymbolNameGenerator;
import dortavan.development.DProject;
import dortavan.development.DWork;
import dortavan.development.GKeywords;
import dortavan.development.Project;
import dortavan.development.Subprojects;
import dortavan.development.Work;
import dortavan.event.DortavanEnv;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ListResourceBundle;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Generators get this object as their second constructor argument and write through its callbacks,
 * so its mutable fields hold one conversion at a time and are not meant for concurrent use.
 */
public class DortavanMaker implements Browser {

  /**
   * Optimizer flag for the compiler command; c_option starts as NO_OPTI, and compile puts c_option
   * just before "-nowarn", so a non-empty value needs its trailing space.
   */
  private static final String OPTI = "-O ";
  private static final String NO_OPTI ="";
  /**
   * Looked up through handleGetString while the class initializes, so the DSUIResource bundle must
   * be loadable before any instance exists.
   */
  private static final String OPTI_S = handleGetString("r_opti_s");
  private static final String NO_OPTI_S = handleGetString("r_no_opti_s");

  private static final int NO_REPORT = 0;
  private static final int REPORT_TO_FILE = 1;
  private static final int REPORT_TO_SYSTEM_OUT = 2;

  /**
   * Static and set only by main while it parses a -convert command; reportKidsList reads it after
   * every generated file.
   */
  private static int reportType=NO_REPORT;

  /**
   * Names gathered through setKidNames during one generation; the convert-all loops set it back to
   * null after each file.
   */
  private Vector kidNames;

  private boolean is_optimize=false;
  private String c_option = NO_OPTI;
  /**
   * Heap size for the compiler VM, taken from "-buildmx<size>"; null leaves the -J-mx option out
   * of the command.
   */
  private String build_mx = null;
  private String build_ms = null;

  public static final int OK = 0;
  public static final int FILE_NOT_FOUND = 1;
  public static final int NOT_SHEET = 2;
  public static final int NOT_SYMBOL = 3;
  public static final int NOT_RESOURCE = 4;
  public static final int ARGUMENTS_ERROR = 5;
  public static final int PROJECT_NOT_FOUND = 6;
  public static final int CONVERT_ERROR = 7;
  public static final int BUILD_ERROR = 8;
  public static final int MAKEJAR_ERROR = 9;
  public static final int ALREADY_EXIST = 10;
  public static final int UNEXPECTED_ERROR = 100;

  private DProject project;
  private DWork work;
  private DWork works[];
  private String sheetDirectory;
  /**
   * Writer for the current temp file; convert and the convert-all loops open it, and writeLine and
   * notifyParseFinished write through it.
   */
  FileWriter fw = null;
  /**
   * Temp output of the current generator and the Java file it becomes; flush moves the first into
   * the second.
   */
  File temp_product = null;
  File final_product = null;

  /**
   * メイン・メソッド
   */
  public static void main(String[] args) {
    // Every argument after the project name is read in order, and each action ends the process, so
    // -sub, -compiler, -buildms and -buildmx take effect only when they come before the action.
    DortavanMaker dm = new DortavanMaker();
    String project_name=null;
    String subproject_name=null;
    for (int i = 0; i < args.length; i++) {
      // The first argument is always the project name, even if it starts with a dash.
      if (i == 0) {
        project_name = args[i];
      } else if ("-sub".equals(args[i])) {
        subproject_name = args[++i];
      } else if ("-compiler".equals(args[i])) {
        dm.setCompiler(args[++i]);
      } else if (args[i].startsWith("-buildms")) {
        // The option's value follows its eight-character prefix, so "-buildms64m" gives "64m", and
        // compile later adds "-J-ms64m".
        dm.setBuildMS(args[i].substring(8, args[i].length()));
      } else if (args[i].startsWith("-buildmx")) {
        dm.setBuildMX(args[i].substring(8, args[i].length()));
      } else {
        try {
          if ("-convert".equals(args[i])) {
            int ret = OK;
            // Reports stay off unless -toFile or -toSystemOut comes straight after -sheet or
            // -symbol, before any file name.
            reportType=NO_REPORT;
            if (dm.doOpenProject(project_name, subproject_name)
                == PROJECT_NOT_FOUND) {
              System.out.println("Project file not found.");
              System.exit(PROJECT_NOT_FOUND);
            }
            System.out.println("convert start");
            if ("-sheet".equals(args[++i])) {
              if (i+1<args.length) {
                if ("-toFile".equals(args[i+1])) {
                  i++;
                  reportType=REPORT_TO_FILE;
                }else if ("-toSystemOut".equals(args[i+1])) {
                  i++;
                  reportType=REPORT_TO_SYSTEM_OUT;
                }
              }
              // A file name after the sheet options converts that one sheet; with none, every
              // sheet in the project is converted.
              if (i+1<args.length) {
                File file = new File(args[++i]);
                ret = dm.doConvertSheet(file);
              } else {
                ret = dm.doConvertAllSheet();
              }
            } else if ("-symbol".equals(args[i])) {
              if (i+1<args.length) {
                if ("-toFile".equals(args[i+1])) {
                  i++;
                  reportType=REPORT_TO_FILE;
                }else if ("-toSystemOut".equals(args[i+1])) {
                  i++;
                  reportType=REPORT_TO_SYSTEM_OUT;
                }
              }
              if (i+1<args.length) {
                File file = new File(args[++i]);
                ret = dm.doConvertSymbol(file);
              } else {
                ret = dm.doConvertAllSymbol();
              }
            } else if ("-resource".equals(args[i])) {
              if (i+1<args.length) {
                File file = new File(args[++i]);
                ret = dm.doConvertResource(file);
              } else {
                System.out.println("Invalid argument");
                System.exit(ARGUMENTS_ERROR);
              }
            }else {
              System.out.println("Invalid argument");
              System.exit(ARGUMENTS_ERROR);
            }
            // The project is saved even when conversion fails, which keeps the product paths set
            // during the run.
            dm.doSaveProject();
            System.exit(ret);
          } else if ("-build".equals(args[i])) {
            if (dm.doOpenProject(project_name, subproject_name)
                == PROJECT_NOT_FOUND) {
              System.out.println("Project file not found.");
              System.exit(PROJECT_NOT_FOUND);
            }
            System.out.println("build start");
            if ("-sheet".equals(args[++i])) {
              if (i+1<args.length) {
                File file = new File(args[++i]);
                System.exit(dm.doBuildSheet(file));
              } else {
                System.exit(dm.doBuildAllSheet());
              }
            }else if ("-symbol".equals(args[i])) {
              if (i+1<args.length) {
                File file = new File(args[++i]);
                System.exit(dm.doBuildSymbol(file));
              } else {
                System.exit(dm.doBuildAllSymbol());
              }
            }else if ("-resource".equals(args[i])) {
              // Resource builds always look up the work whose product is "Resource.java" in the
              // current directory.
              System.exit(dm.doBuildResource(new File("Resource.java")));
            }else if ("-all".equals(args[i])) {
              // Builds run in this order: resource, then symbols, then sheets, and the first step
              // that does not return OK ends the process with its code.
              int ret = dm.doBuildResource(new File("Resource.java"));
              if (ret != OK) {
                System.exit(ret);
              }
              ret = dm.doBuildAllSymbol();
              if (ret != OK) {
                System.exit(ret);
              }
              ret = dm.doBuildAllSheet();
              System.exit(ret);
            }else {
              System.out.println("Invalid argument");
              System.exit(ARGUMENTS_ERROR);
            }
          } else if ("-add".equals(args[i])) {
            if (dm.doOpenProject(project_name, subproject_name)
                == PROJECT_NOT_FOUND) {
              System.out.println("Project file not found.");
              System.exit(PROJECT_NOT_FOUND);
            }
            File file = new File(args[++i]);
            System.exit(dm.doAddFile(file));
          } else if ("-remove".equals(args[i])) {
            if (dm.doOpenProject(project_name, subproject_name)
                == PROJECT_NOT_FOUND) {
              System.out.println("Project file not found.");
              System.exit(PROJECT_NOT_FOUND);
            }
            File file = new File(args[++i]);
            System.exit(dm.doRemoveFile(file));
          } else if ("-jar".equals(args[i])) {
            if (dm.doOpenProject(project_name, subproject_name)
                == PROJECT_NOT_FOUND) {
              System.out.println("Project file not found.");
              System.exit(PROJECT_NOT_FOUND);
            }
            System.exit(dm.doMakeJar());
          } else if ("-project".equals(args[i])) {
            // "-project" with no further argument creates a new project, "-project -keyword
            // <list>" changes the keywords of an existing one, and anything else after "-project"
            // is rejected.
            if (i+1<args.length) {
              i++;
              if("-keyword".equals(args[i])) {
              if (i+1<args.length) {
                if (dm.doOpenProject(project_name, subproject_name)
                    == PROJECT_NOT_FOUND) {
                  System.out.println("Project file not found.");
                  System.exit(PROJECT_NOT_FOUND);
                }
                i++;
                System.exit(dm.doSetGKeywords(args[i]));
              }else {
                System.out.println("Invalid argument");
                System.exit(ARGUMENTS_ERROR);
              }
            } else {
              System.out.println("Invalid argument");
              System.exit(ARGUMENTS_ERROR);
            }
          } else {
            // Reached when "-project" is the last argument; it creates sprojects/<name>.spr, using
            // the -sub name if one was given earlier.
            System.exit(dm.doNewProject(project_name, subproject_name));
          }
           }else {
            // Any option not recognised above ends the process with ARGUMENTS_ERROR.
            System.out.println("Invalid argument");
            System.exit(ARGUMENTS_ERROR);
          }
        } catch (NumberFormatException e) {
          System.out.println("Invalid argument");
          System.exit(ARGUMENTS_ERROR);
        }
      }
    }
    // Reached only when no action was given, for example with just a project name and options.
    System.exit(OK);
  }

  public DortavanMaker() {

    // The converter's table is set up once for each maker, before any generator runs.
    PropertyConverter.setUndefTable();

  }

  public String getJavaName() {
    // For example, a work whose resource is "Menu.gha" gives "Menu.java".
    return getNameNoSuffix()+".java";
  }
  public String getName() {
    // Null until convert, a convert-all loop, addFile or doRemoveFile sets the current work.
    if (work !=null) {
      return ((File)work.getResource()).getName();
    }
    return null;
  }
  public String getNameNoSuffix() {
    String name = getName();
    // The last dot separates the extension, so "a.b.gha" becomes "a.b" and a name with no dot is
    // returned whole; a current work must be set, because getName gives null without one.
    int index = name.lastIndexOf(".");
    if (index < 0) {
      return name;
    } else {
      return name.substring(0, index);
    }
  }

  public void writeLine(String line) {
    // Each line gets a "\n" and is flushed at once, so a failing generator still leaves the lines
    // written so far in the temp file; write errors are ignored.
    String target = line + "\n";
    try {
      fw.write(target);
      fw.flush();
    } catch (IOException e) {
    }
  }

  public void setKidNames(String[] names) {
    // Names add up across calls until a convert-all loop sets kidNames back to null.
    kidNames = addKidNames(kidNames, names);
  }

  public Vector addKidNames(Vector to_vec, String[] from_array) {
    Vector from_vec = null;
    // A null array adds nothing, but the call below still makes sure the result is a Vector and
    // not null.
    if(from_array != null) {
       int size = from_array.length;
       from_vec = new Vector(size);
       for(int i = 0; i < size; i++) {
          from_vec.addElement(from_array[i]);
       }
    }
    return addKidNames(to_vec, from_vec);
  }

  public Vector addKidNames(Vector to, Vector from) {
    // The target Vector is changed in place and returned; a new one is made only when the target
    // is null.
    if (to == null) {
      to = new Vector<>();
    }
    if(from != null) {
       for(int i = 0; i < from.size(); i++) {
          to.addElement(from.elementAt(i));
       }
    }
    return to;
  }

  public void flush(Object source){
    // Sheet output goes through JavaFileSpreader.spread and all other output through
    // JavaFileSpreader.copy, both from temp_product into final_product as set for the current
    // work.
    if (source instanceof GHASheetGenerator) {
      try {
        JavaFileSpreader.spread(temp_product, final_product);
      }catch (IOException e) {
        // A failure is only reported to the user, so convert still returns OK for that file.
        DMsg.info(true, final_product.getName() +
            " generation failed!" + e.getMessage(), DMsg.NOTIFY_USER);
      }
    }else {
      try {
        JavaFileSpreader.copy(temp_product, final_product);
      }catch (IOException e) {
        DMsg.info(true, final_product.getName() +
            " generation failed!" + e.getMessage(), DMsg.NOTIFY_USER);
      }
    }
  }

  private String codeBuffer;

  /**
   * Buffered code is written out only when the target is null, is not a DComponent, or is a
   * variant DComponent; for any other DComponent the buffer is dropped, and either way it ends up
   * null.
   */
  public void notifyParseFinished(Object target){
    if (target == null || !(target instanceof DComponent)
        || ((DComponent)target).isVariant()) {
      if (codeBuffer != null) {
        try {
          fw.write(codeBuffer);
          fw.flush();
        } catch (IOException e) {
        }
        codeBuffer = null;
      }
    }else {
      codeBuffer = null;
    }
  }

  public void writeConstructor(String cname, String iname) {
    // For example, cname "Button" and iname "b1" give "        Button b1 = new Button();", with
    // the eight-space indent used for every generated statement.
    writeLine("        " + cname + " " + iname + " = new " + cname + "();");
  }

  public void writeSetter(String iname, String method, String aname) {
    // An "Undef View" argument produces the call as a comment, a null instance name produces an
    // unqualified call such as "        setLayout(x);", and any other case gives "
    // b1.setText(x);".
    if (aname.equals("Undef View")) {
      writeLine("        //" + iname + "." + method + "(" + aname + ");");
    } else if (iname == null) {
      writeLine("        " + method + "(" + aname + ");");
    } else {
      writeLine("        " + iname + "." + method + "(" + aname + ");");
    }
  }

  public void writeSetter(String sentence) {
    writeLine("        " + sentence);
  }

  public int doConvertSheet(File file) {
    // Convert commands look a work up by its source file, while the build commands below look it
    // up by its generated Java file.
    DWork work = (DWork)project.lookupWork(file);
    if (work == null) {
      System.out.println("File not found.");
      return FILE_NOT_FOUND;
    }
    if (work.isSheet() == false) {
      System.out.println("File is not Sheet.");
      return NOT_SHEET;
    }
    return convert(work);
  }

  public int doConvertSymbol(File file) {
    DWork work = (DWork)project.lookupWork(file);
    if (work == null) {
      System.out.println("File not found.");
      return FILE_NOT_FOUND;
    }
    if (work.isSymbol() == false) {
      System.out.println("File is not Symbol.");
      return NOT_SYMBOL;
    }
    return convert(work);
  }

  public int doConvertResource(File file) {
    DWork work = (DWork)project.lookupWork(file);
    if (work == null) {
      System.out.println("File not found.");
      return FILE_NOT_FOUND;
    }
    if (work.isResource() == false) {
      System.out.println("File is not Resource.");
      return NOT_RESOURCE;
    }
    return convert(work);
  }

  public int doBuildSheet(File file) {
    // The lookup uses the generated Java file, so the work must have a product from an earlier
    // conversion.
    DWork work = (DWork)project.lookupWorkByJava(file);
    if (work == null) {
      System.out.println("File not found.");
      return FILE_NOT_FOUND;
    }
    if (work.isSheet() == false) {
      System.out.println("File is not Sheet.");
      return NOT_SHEET;
    }
    return build(work);
  }

  public int doBuildSymbol(File file) {
    DWork work = (DWork)project.lookupWorkByJava(file);
    if (work == null) {
      System.out.println("File not found.");
      return FILE_NOT_FOUND;
    }
    if (work.isSymbol() == false) {
      System.out.println("File is not Symbol.");
      return NOT_SYMBOL;
    }
    return build(work);
  }

  public int doBuildResource(File file) {
    DWork work = (DWork)project.lookupWorkByJava(file);
    if (work == null) {
      System.out.println("File not found.");
      return FILE_NOT_FOUND;
    }
    if (work.isResource() == false) {
      System.out.println("File is not Resource.");
      return NOT_RESOURCE;
    }
    return build(work);
  }

  public Project getProject() {
    return project;
  }

  public void setProject(DProject proj) {
    project = proj;
    // The result is not used here; the sheet directory is cached, and the project is handed to the
    // Bridge and SymbolNameGenerator singletons, which need it before any generator runs.
    project.getWorks();
    sheetDirectory = project.getSheetDirectory();
    Bridge.instance().setProject(project);
    SymbolNameGenerator.instance().setProject(project);
  }

  public void openProject(File f) {
    // The cast expects the restored object to be a DProject; openProject goes through setProject,
    // so those singletons see the restored project.
    setProject((DProject)DProject.restore(f));
  }

  /**
   * Convert to java file.
   */
  private int convert(DWork work) {
    // Kept in the field so the callbacks and getNameNoSuffix refer to this work while its
    // generator runs.
    this.work = work;
    File resource = (File)work.getResource();
    if (Debug.studio) {
      DMsg.info(true, "start converting " + resource);
    }
    temp_product = work.createTempFile();
    final_product = work.createJavaFile();
    try {
      fw = new FileWriter(temp_product);
      DProject dp = (DProject)getProject();
      String pName;
      String iName;
      // With no subprojects the code goes into the project package and there is no second name;
      // with subprojects the generators get the extended package name plus the base package name.
      if (dp.getSubprojects().isEmpty()) {
        pName = dp.getJavaPackageName();
        iName = null;
      }else {
        pName = dp.getJavaPackageNameExt();
        iName = dp.getJavaPackageName();
      }
      if (work.isSymbol()) {
        GHASymbolGenerator generator
            = new GHASymbolGenerator(resource, this, pName, iName);
        generator.execute();
        Vector allNames = gatherUpSameName(kidNames);
        reportKidsList(pName, getNameNoSuffix(), allNames);
      } else if (work.isResource()) {
        // The resource generator writes final_product itself from rgb.txt in the current
        // directory, so fw's temp file gets nothing from it.
        ResourceGenerator.execute(pName, resource, final_product,
                                  new File("rgb.txt"));
      } else {
        GHASheetGenerator generator
            = new GHASheetGenerator(resource, this, pName, iName);
        generator.execute();
        Vector allNames = gatherUpSameName(kidNames);
        reportKidsList(pName, getNameNoSuffix(), allNames);
      }
      fw.flush();
      fw.close();
    } catch (Exception e) {
      System.out.println(resource.toString() + handleGetString("r_failconvert"));
      e.printStackTrace();
      return CONVERT_ERROR;
    }
    // build and the build-all methods later compile the file recorded here.
    work.setProduct(final_product);
    System.out.println(resource.toString() + handleGetString("r_endconvert"));
    return OK;
  }

  public int doConvertAllSymbol() {
    Work works[] = getProject().getWorks();
    if (works == null) {
      System.out.println("File not found.");
      return FILE_NOT_FOUND;
    }
    Vector allNames = new Vector<>();
    boolean error = false;
    for (int i = 0; i < works.length; i++) {
      DWork work = (DWork) works[i];
      if (work.isSymbol()) {
        File resource = (File) work.getResource();
        if (Debug.studio) {
          dortavan.util.DMsg.info(true, "start converting " + resource);
        }
        temp_product = work.createTempFile();
        final_product = work.createJavaFile();
        // Unlike convert, the product is recorded before generating, so a work keeps its new Java
        // file as product even if this file fails.
        work.setProduct(final_product);
        try {
          fw = new FileWriter(temp_product);
          DProject dp = (DProject)getProject();
          String pName;
          String iName;
          if (dp.getSubprojects().isEmpty()) {
            pName = dp.getJavaPackageName();
            iName = null;
          }else {
            pName = dp.getJavaPackageNameExt();
            iName = dp.getJavaPackageName();
          }
          System.out.println(final_product.toString()
                             + handleGetString("r_duringgeneration"));
          GHASymbolGenerator generator
              = new GHASymbolGenerator(resource, this, pName, iName);
          this.work = work;
          generator.execute();
          // kidNames is cleared after each work, so each report lists that work's names only.
          Vector allKidNames = gatherUpSameName(kidNames);
          kidNames = null;
          reportKidsList(pName, getNameNoSuffix(), allKidNames);
          allNames = addKidNames(allNames, allKidNames);
          fw.flush();
          fw.close();
        } catch (FileNotFoundException e) {
          error = true;
        } catch (IOException e) {
          error = true;
        } catch (Exception e) {
          System.out.println(resource.toString() + handleGetString("r_failconvert"));
          e.printStackTrace();
          error = true;
          break;
        }
      }
    }
    // After the loop the names of all converted symbols are merged without duplicates into one
    // "allSymbol" report with no package prefix.
    Vector allKidNames = gatherUpSameName(allNames);
    reportKidsList("", "allSymbol", allKidNames);
    // The current work is cleared, so getName returns null until another work is chosen.
    work = null;
    if (error) {
      return CONVERT_ERROR;
    }
    System.out.println(handleGetString("r_endconvertsymbol"));
    return OK;
  }

  public int doConvertAllSheet() {
    Work works[] = getProject().getWorks();
    if (works == null) {
      System.out.println("File not found.");
      return FILE_NOT_FOUND;
    }
    Vector allNames = new Vector<>();
    boolean error = false;
    for (int i = 0; i < works.length; i++) {
      DWork work = (DWork) works[i];
      if (work.isSheet()) {
        File resource = (File) work.getResource();
        if (Debug.studio) {
          DMsg.info(true, "start converting " + resource);
        }
        temp_product = work.createTempFile();
        final_product = work.createJavaFile();
        work.setProduct(final_product);
        try {
          fw = new FileWriter(temp_product);
          DProject dp = (DProject)getProject();
          String pName;
          String iName;
          if (dp.getSubprojects().isEmpty()) {
            pName = dp.getJavaPackageName();
            iName = null;
          }else {
            pName = dp.getJavaPackageNameExt();
            iName = dp.getJavaPackageName();
          }
          System.out.println(final_product.toString()
                             + handleGetString("r_duringgeneration"));
          GHASheetGenerator generator
              = new GHASheetGenerator(resource, this, pName, iName);
          this.work = work;
          generator.execute();
          Vector allKidNames = gatherUpSameName(kidNames);
          // Reset before the next sheet, so each sheet's report lists only its own names while
          // allNames keeps the running total.
          kidNames = null;
          reportKidsList(pName, getNameNoSuffix(), allKidNames);
          allNames = addKidNames(allNames, allKidNames);
          fw.flush();
          fw.close();
        } catch (FileNotFoundException e) {
          System.out.println(e);
          error = true;
        } catch (IOException e) {
            System.out.println(e);
            error = true;
        } catch (Exception e) {
          System.out.println(resource.toString() + handleGetString("r_failconvert"));
          e.printStackTrace();
          error = true;
          break;
        }
      }
    }
    // Sheets that failed with an I/O error still add whatever names were collected before the
    // failure.
    Vector allKidNames = gatherUpSameName(allNames);
    reportKidsList("", "allSheet", allKidNames);
    work = null;
    if (error) {
      return CONVERT_ERROR;
    }
    System.out.println(handleGetString("r_endconvertsheet"));
    return OK;
  }

  public int doNewProject(String result, String sub) {
    // A null or empty name returns UNEXPECTED_ERROR and nothing is created.
    if (result == null || result.length() == 0) {
      return UNEXPECTED_ERROR;
    }
    // Projects live in "sprojects" under the current directory, for example sprojects/demo.spr for
    // the name "demo".
    File f = new File("sprojects" + File.separator + result + ".spr");
    if (f.exists()) {
      System.out.println(result + ".spr already exist!!");
      return ALREADY_EXIST;
    }
    DProject p = new DProject(result,f);
    // With a subproject "ui" the resource becomes {"demo", "ui"} and one subproject is recorded;
    // otherwise the resource is just the project name.
    if (sub!= null && sub.length() > 0) {
      p.setResource(new String[]{result, sub});
      p.setSubprojects(new Subprojects(sub));
    } else {
      p.setResource(result);
    }
    // New projects start with the keyword list "GV,G", an empty sheet directory and an empty
    // server context with 0.
    p.setGKeywords(new GKeywords("GV,G"));
    p.setSheetDirectory("");
    p.setServerContext("",0);
    p.setName(result);
    // setProject must run before save so the singletons and the project field point to the new
    // project.
    setProject(p);
    project.save();
    return OK;
  }

  public int doSetGKeywords(String gkey) {
    // Needs an open project; the list is saved at once, and null returns UNEXPECTED_ERROR without
    // saving.
    if (gkey != null) {
      project.setGKeywords(new GKeywords(gkey));
      project.save();
    }else {
      return UNEXPECTED_ERROR;
    }
    return OK;
  }

  public int doOpenProject(String p, String s) {
    if (p != null) {
      try {
        // An environment set-up failure is only printed; whether the project opens depends only on
        // the .spr file being there.
        DortavanEnv.initialize(p, s);
      }catch(Exception e) {
        System.out.println(e);
      }
      File f = new File("sprojects" + File.separator + p + ".spr");
      if (f != null && f.exists()) {
        openProject(f);
      } else {
        return PROJECT_NOT_FOUND;
      }
    } else {
      return PROJECT_NOT_FOUND;
    }
    return OK;
  }

  public void doSaveProject() {
    getProject().save();
  }

  public int doAddFile(File file) {
    if (file == null || !file.exists()) {
      System.out.println("File not found.");
      return FILE_NOT_FOUND;
    }
    // A plain file is added on its own; anything else that exists is treated as a directory to
    // scan.
    if (file.isFile()) {
      return addFile(file);
    } else {
      return addFiles(file);
    }
  }

  private int addFile(File f) {
    Work pre;
    DWork w = new DWork(f);
    // The G name is set before the duplicate check, and a duplicate returns ALREADY_EXIST without
    // saving.
    w.setGName();
    if ((pre = project.containsGHA(w)) != null) {
      System.out.println("File already exist.");
      return ALREADY_EXIST;
    }
    work = w;
    project.addWork(work);
    project.save();
    return OK;
  }

  private int addFiles(File file) {
    String directory = file.toString();
    // Only direct entries are scanned, not subdirectories, and only files ending in ".gha" or
    // ".GHA" are added.
    String files[] = file.list();
    for (int i=0; i<files.length; i++) {
      String gha = directory + File.separator + files[i];
      if (gha.endsWith(".gha") || gha.endsWith(".GHA")) {
        File ghaFile = new File(gha);
        if (ghaFile.isFile()) {
          addFile(ghaFile);
          System.out.println(ghaFile.toString() + "を追加しました");
        }
      }
    }
    // Each addFile saves the project, and it is saved once more here; the method returns OK
    // whatever addFile returned.
    System.out.println(directory + handleGetString("r_informadding"));
    project.save();
    return OK;
  }

  public int doRemoveFile(File gha_file) {
    // The removed work stays in the current-work field after it leaves the project.
    work = (DWork)project.lookupWork(gha_file);
    if (work == null) {
      System.out.println("File not found.");
      return FILE_NOT_FOUND;
    }
    project.removeWork(work);
    project.save();
    return OK;
  }

  private int build(DWork work) {
    boolean error = false;
    String javaFile = work.getProduct().toString();
    System.out.println(javaFile + handleGetString("r_duringcompile"));
    // The work's product must have been set by a conversion, and c_option is put before the
    // compiler flags.
    boolean compiled = compile(javaFile, c_option);
    if (!compiled) {
      System.out.println(javaFile + handleGetString("r_failbuild"));
      error = true;
    }
    if (error) {
      return BUILD_ERROR;
    }
    System.out.println(handleGetString("r_endbuildselected"));
    return OK;
  }

  public int doBuildAllSymbol() {
    Work works[] = project.getWorks();
    if (works == null) {
      System.out.println("File not found.");
      return FILE_NOT_FOUND;
    }
    boolean error = false;
    int numWork = works.length;
    DWork work;
    // Works are compiled one at a time in project order, and the first failed compile stops the
    // loop and returns BUILD_ERROR.
    for (int i = 0; i < numWork; i++) {
      work = (DWork)works[i];
      if (work.isSymbol()) {
        String javaFile = work.getProduct().toString();
        System.out.println(javaFile + handleGetString("r_duringcompile"));
        boolean compiled = compile(javaFile, c_option);
        if (!compiled) {
          System.out.println(javaFile + handleGetString("r_failbuild"));
          error = true;
          break;
        }
      }
    }
    if (error) {
      return BUILD_ERROR;
    }
    System.out.println(handleGetString("r_endbuildsymbols"));
    return OK;
  }

  public int doBuildAllSheet() {
    Work works[] = project.getWorks();
    if (works == null) {
      System.out.println("File not found.");
      return FILE_NOT_FOUND;
    }
    boolean error = false;
    int numWork = works.length;
    DWork work;
    for (int i = 0; i < numWork; i++) {
      work = (DWork)works[i];
      if (work.isSheet()) {
        String javaFile = work.getProduct().toString();
        System.out.println(javaFile + handleGetString("r_duringcompile"));
        boolean compiled = compile(javaFile, c_option);
        if (!compiled) {
          System.out.println(javaFile + handleGetString("r_failbuild"));
          error = true;
          break;
        }
      }
    }
    if (error) {
      return BUILD_ERROR;
    }
    System.out.println(handleGetString("r_endbuildsheets"));
    return OK;
  }

  public int doMakeJar() {
    String sep = System.getProperty("file.separator");
    String product = project.getName() + ".jar";
    String[] targets = new String[2];
    targets[0] = "dortavan" + sep + "beans" + sep + project.getName()
        + sep + "*.class";
    targets[1] = project.getSubprojects().isEmpty() ? "" :
        "dortavan" + sep + "beans" + sep + project.getName() + sep
        + project.getSubprojects().getSubprojects()[0] + sep + "*.class";
    System.out.println(product + handleGetString("r_duringmaking"));
    boolean packed = makejar(product, targets);
    if (!packed) {
      System.out.println("MakeJar ERROR!!");
      return MAKEJAR_ERROR;
    }
    System.out.println(product + handleGetString("r_endmaking"));
    return OK;
  }

  private String compiler = null;

  public void setCompiler(String compiler) {
      this.compiler = compiler;
  }

  private void setBuildMX(String mx) {
    this.build_mx = mx;
  }

  private void setBuildMS(String ms) {
    this.build_ms = ms;
  }

  private boolean compile(String fileName, String option) {
    String args[] = new String[2];
    args[0] = "-nowarn";
    args[1] = fileName;
    String proc = "javac";
    // Each heap option keeps its trailing space, so with no compiler set, an empty option and
    // build_mx "256m", the command is "javac -nowarn -J-mx256m Foo.java".
    String mx = build_mx != null ? "-J-mx" + build_mx + " " : "";
    String ms = build_ms != null ? "-J-ms" + build_ms + " " : "";
    try {
      String run;
      if (compiler == null) {
        run = proc + " "
            + option + args[0] + " " + mx + ms + args[1];
      }else {
        run = compiler + " "
            + option + args[0] + " " + mx + ms + args[1];
      }
      // Runtime.exec(String) splits the command on whitespace with no shell, so paths with spaces
      // split into separate arguments.
      final Process p = Runtime.getRuntime().exec(run);
      // The error stream and the output stream are each read on their own thread so the compiler
      // cannot block on a full pipe; each stream is printed whole once it ends.
      Thread th1 = new Thread(){
        public void run(){
          try {
            InputStream is = p.getErrorStream();
            InputStreamReader isr = new InputStreamReader(is);
            StringWriter sw = new StringWriter();
            int data;
            while (( data = isr.read()) != -1) {
              sw.write(data);
            }
            sw.close();
            isr.close();
            is.close();
            System.out.print(sw.toString());
          }catch(java.io.IOException e) {
            e.printStackTrace();
          }
        }
      };
      th1.start();
      Thread th2 = new Thread(){
        public void run(){
          try {
            InputStream is = p.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            StringWriter sw = new StringWriter();
            int data;
            while (( data = isr.read()) != -1) {
              sw.write(data);
            }
            sw.close();
            isr.close();
            is.close();
            System.out.print(sw.toString());
          }catch(java.io.IOException e) {
            e.printStackTrace();
          }
        }
      };
      th2.start();
      try {
        // Both readers are joined before waitFor so all compiler messages are printed before the
        // result is known; exit code 0 means success.
        th1.join();
        th2.join();
      }catch(InterruptedException e) {
        e.printStackTrace();
      }
      int ret = p.waitFor();
      return (ret == 0);
    }
    catch (Throwable th) {
       // Any failure to start or wait for the compiler gives false, so the caller reports it as a
       // failed build.
       System.err.println("WARNING: Could not Runtime.exec(String) \"javac\" in the standard way: " + th);
    }
    return false;
  }

  private boolean makejar(String product, String [] targets) {
    String[] args = new String[2 + targets.length];
    args[0] = "cf";
    args[1] = product;
    for (int i=0; i<targets.length; i++) {
      args[i + 2] = targets[i];
    }
    String proc = "jar";
    Process p = null;
    try {
      StringBuffer buf = new StringBuffer(proc);
      // The command text starts with "jar", and each argument is added with its wildcard targets
      // expanded, for example "jar cf demo.jar dortavan/beans/demo/A.class
      // dortavan/beans/demo/B.class".
      for(int i=0; i<targets.length + 2; i++){
        appendJarArgument(buf, args[i]);
      }
      String run = buf.toString();
      // Runs "jar cf <name>.jar <class files>" with no shell.
      p = Runtime.getRuntime().exec(run);
      // Only the exit code is checked: 0 means the jar was written.
      int ret = p.waitFor();
      return (ret == 0);
    }
    catch (Throwable th) {
       System.err.println("WARNING: Could not Runtime.exec(String) \"javac\" in the standard way: " + th);
    }
    return false;
  }

  /**
   * Appends one argument of the jar command line. There is no shell to expand "<dir>/*.class",
   * so the class files of <dir> are listed here (DortavanStudio's makejar uses it too).
   */
  static void appendJarArgument(StringBuffer buf, String arg) {
    String[] classes = arg.endsWith("*.class") ? new File(arg).getParentFile().list() : null;
    for (int j = 0; classes != null && j < classes.length; j++) {
      if (classes[j].endsWith(".class")) {
        buf.append(" ").append(new File(new File(arg).getParentFile(), classes[j]));
      }
    }
    // Arguments without the "*.class" suffix, such as "cf" and the jar name, are added unchanged
    // after one space.
    if (classes == null) {
      buf.append(" ");
      buf.append(arg);
    }
  }

    static String handleGetString(String key) {
      // The bundle is loaded for the default locale and must be a ListResourceBundle;
      // handleGetObject looks only in that bundle and not its parents, so a key missing there
      // gives null.
      ResourceBundle rb = ResourceBundle.getBundle("dortavan.app.DSUIResource", Locale.getDefault());
      ListResourceBundle lrb = (ListResourceBundle)rb;
      return (String)lrb.handleGetObject(key);
    }

  /**
   * This method remove the same name from allNames and return the result.
   * @param allNames, 名前を含むベクタ
   * @return Vector, 同じ名前のないベクタ
   */
  private Vector gatherUpSameName(Vector allNames) {
    // Order of first appearance is kept, so ["a", "b", "a"] gives ["a", "b"]; a null input gives
    // an empty Vector, and each element must be a String.
    Vector pickUp = new Vector<>();
    if (allNames != null) {
      for (int i=0; i<allNames.size(); i++) {
        boolean equal = false;
        String name = (String)allNames.elementAt(i);
        for (int j=0; j<pickUp.size(); j++) {
          if (name.equals((String)pickUp.elementAt(j))) {
            equal = true;
            break;
          }
        }
        if (!equal) {
          pickUp.addElement(name);
        }
      }
    }
    return pickUp;
  }

  /**
   * This method report the names to a file or system out according to reportType.
   * 引数のkNamesを コマンドオプションに指定されたレポートタイプに沿って レポートする
   * @param pName, String, Javaのパッケージ名(レポートするときのprefixに使う)
   * @param cName, String, convertしたクラス名(レポートするときのprefixまたはfilenameに使う)
   * @param kNames, レポートする名前
   */
  private void reportKidsList(String pName, String cName, Vector kNames){
    switch (reportType) {
    case NO_REPORT:
      break;
    case REPORT_TO_FILE:
      // The file goes in the current directory and is overwritten, for example Menu_kidsList.txt
      // or allSheet_kidsList.txt; writeBytes writes only the low eight bits of each char, one byte
      // per char.
      String fileName = cName + "_kidsList.txt";
      try  {
        FileOutputStream fos = new FileOutputStream(fileName);
        DataOutputStream dos = new DataOutputStream(fos);
        for (int i=0;i<kNames.size(); i++) {
          dos.writeBytes((String)kNames.elementAt(i) + "\n");
        }
        dos.close();
      }catch (Exception e) {
        e.printStackTrace();
      }
      break;
    case REPORT_TO_SYSTEM_OUT:
      // A package name gets a dot so the header reads like "pkg.Menu"; the all-works reports pass
      // "", so their header is just "allSheet" or "allSymbol".
      if (pName != "") {
        pName = pName + ".";
      }
      dortavan.util.DMsg.info(true, pName + cName);
      // Each name goes on its own line, indented three spaces under the header.
      for (int i=0;i<kNames.size(); i++) {
        dortavan.util.DMsg.info(true, "   " + (String)kNames.elementAt(i));
      }
      break;
      default:
  }
}
}
