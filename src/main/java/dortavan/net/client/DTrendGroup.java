/*
 * Holds the settings of one trend group (name, period, display scale, visible period, update type
 * and a hasNames flag) plus an array of DTrendDataElement entries, and converts them to and from a
 * comma-separated text form. The String constructor reads a GROUP line, parse then reads the
 * ELEMENT lines that follow from a reader, and toString writes the GROUP line and each element
 * back out. Any value that is absent from the GROUP line, or has the wrong token type, keeps the
 * default set by the no-argument constructor.
 */
package dortavan.net.client;

import dortavan.util.DResourceBundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.StringTokenizer;

//#*******************************************************************
//#*                                                                 *
//#*       DTrendGroup.java                                          *
//#*                                                                 *
//#*  概要：設定グループクラス                                       *
//#*******************************************************************
public class DTrendGroup implements Serializable{

	private String groupName;
	private int    period;
	private double displayScale;
	private double visiblePeriod;
	private int    updateType;
	private DTrendDataElement[] trend;
	private boolean hasNames;
	/**
	 * Size of the arrays that parse and fillElementsForced allocate. ELEMENT numbers above it are
	 * skipped, and changing it affects only later allocations.
	 */
	private int maxElementNumber = 16;

	/**
	 * The scale arrays are static and writable, so a change to them is seen by every group. The
	 * first visible period is 12.5.
	 */
	public  static double[] displayScaleValues = { 100.0,
	             					               200.0,
	             					               300.0,
	             					               600.0 };

	public  static double[] visiblePeriodValues = { 25.0/2,
	                               25.0,
	                		                        50.0,
	                		                       100.0,
	                		                       200.0,
	                		                       300.0,
	                		                       600.0 };

	/**
	 * Seven labels fetched from the resource bundle when the class loads, the same count as the
	 * update-type constants 0 through 6 below.
	 */
	public final static String[] updateTypeNames = { DResourceBundle.handleGetString("trendFulltimeUpdate"),
										  DResourceBundle.handleGetString("trendFixEndpointUpdate1"),
										  DResourceBundle.handleGetString("trendFixEndpointUpdate2"),
										  DResourceBundle.handleGetString("trendFixEndpointUpdate3"),
										  DResourceBundle.handleGetString("trendFixEndpointUpdate4"),
										  DResourceBundle.handleGetString("trendFixEndpointUpdate5"),
										  DResourceBundle.handleGetString("trendFixEndpointUpdate6")
	                                     };

	public final static int EACH_SCROLL  = 0;
	public final static int GRID_SCROLL1 = 1;
	public final static int GRID_SCROLL2 = 2;
	public final static int GRID_SCROLL3 = 3;
	public final static int GRID_SCROLL4 = 4;
	public final static int GRID_SCROLL5 = 5;
	public final static int GRID_SCROLL6 = 6;


	//******************
	//  コンストラクタ
	//******************
	public DTrendGroup(){
		groupName = " ";
		period   = 5;
		displayScale = 100.0;
		visiblePeriod = 100.0;
		updateType    = EACH_SCROLL;
		trend       = null;
		hasNames = false;
		return;
	}

	public void setHasNames(boolean value){
		this.hasNames = value;
	}
	public boolean isHasNames(){
		return hasNames;
	}
	//*************************************
	//  コンストラクタ
	//  引数 : String
	//*************************************
	public DTrendGroup( String tgStr ){
		// Runs the default constructor first, so any field the line lacks keeps its default.
		this();

		StringReader strReader = new StringReader( tgStr );
		StreamTokenizer st = new StreamTokenizer( strReader );
		// Commas become separators and double quotes delimit strings, so a line such as
		// GROUP,"Main",5,100.0,100.0,0 yields a word, a quoted string and four numbers.
		st.whitespaceChars(',',',');
		st.quoteChar('"');

		try{
			int type = st.nextToken();

			//-------
			// 解析出来ない場合
			//------
			if( type != StreamTokenizer.TT_WORD && type != '"' )
			{
				System.out.println("[DTrendGroup] ERROR!! invalid parameter:"+tgStr);
				return;
			}

			// GROUP 行でない場合
			else if	( !st.sval.equals( "GROUP" ) )
			{
				// A line that starts with any other word returns quietly, leaving every field at
				// its default.
				return;
			}

			// group name
			type = st.nextToken();
			if( type == st.TT_WORD || type == '"' )
			{
				// The quote tokenizer has already unescaped the name; toString escapes it again
				// when the group is written.
				groupName =  st.sval;
			}

			// period
			type = st.nextToken();
			// Each field reads its token unconditionally, so a token of the wrong type is skipped
			// rather than shifting later values. A period of 5.9 truncates to 5.
			if( type == st.TT_NUMBER )
			{
				period = (int)st.nval;
			}

			// display scale
			type = st.nextToken();
			if( type == st.TT_NUMBER )
			{
				displayScale = st.nval;
			}

			// visible period
			type = st.nextToken();
			if( type == st.TT_NUMBER )
			{
				visiblePeriod = st.nval;
			}

			// update type
			type = st.nextToken();
			if( type == st.TT_NUMBER )
			{
				updateType = (int) st.nval;
			}
		}
		catch( IOException e ){
			// On a read error, the fields parsed so far are kept.
			e.printStackTrace();

			System.out.println("[DTrendGroup] ERROR!! invalid parameter:"+tgStr);
			return;
		}

		return;
	}

	//---------------------------------------
	//  GetSetアクセス
	//---------------------------------------
	public void setGroupName( String name ){
		this.groupName  = name;
		return;
	}

	public String getGroupName(){
		return( groupName );
	}

	public void setPeriod( int i ){
		this.period = i;
		return;
	}

	public int getPeriod(){
		return( period );
	}

	public void setDisplayScale( double scale ){
		this.displayScale = scale;
		return;
	}

	public double getDisplayScale ( ){
		return( displayScale );
	}

	public void setVisiblePeriod( double period ){
		this.visiblePeriod = period;
		return;
	}

	public double getVisiblePeriod ( ){
		return visiblePeriod;
	}

	public void setUpdateType( int type )
	{
		this.updateType = type;
		return;
	}

	public int getUpdateType( ){
		return( updateType );
	}

	public void setDTrendDataElement( DTrendDataElement[] elements ){
		this.trend = elements;
		return;
	}

	public DTrendDataElement[] getDTrendDataElement( ){
		return( trend );
	}

	public void setMaxElementNumber( int number ){
		this.maxElementNumber = number;
		return;
	}

	public int getMaxElementNumber(){
		return maxElementNumber;
	}



	//*************************************
	//  文字列化
	//*************************************
    public String toString( ){

	    // Writes the GROUP line in the same field order the String constructor reads, e.g.
	    // GROUP,"Main",5,100.0,100.0,0. It then writes the text of each non-null element in array
	    // order.
	    StringBuffer ret = new StringBuffer( "GROUP," );
	    String line_separator = System.getProperty("line.separator");

	    // group
		if( groupName == null || groupName.equals( "" ) ){
			// Also rewrites the field itself, so a null or empty name stays " " for later reads
			// too.
			groupName = " ";
		}

	    // Quoting keeps commas and spaces inside the name as part of one token when the line is
	    // read back.
	    ret.append( makeQuotedString(groupName) ).append( "," );

	    // period, display scale, visible period, update type
	    ret.append( period ).append( "," );
	    ret.append( displayScale ).append( "," );
	    ret.append( visiblePeriod ).append( "," );
	    ret.append( updateType );

	    ret.append(line_separator);

	    // elements
		if( trend != null ){
			for( int i=0; i<trend.length; i++ ){
				if( trend[i] != null ){
				    ret.append( trend[i].toString( ) );
				}
			}
		}

	    return( ret.toString( ) );
    }

	/* synthesize a quoted string (escape sequences are converted) */
	static String makeQuotedString( String input )
	{
	  // input must be non-null. The result is input escaped and wrapped in double quotes, so a"b
	  // becomes "a\"b".
	  StringBuffer sb = new StringBuffer( input.length() );

	  sb.append('\"');
	  sb.append( makeEscapedString( input ));
	  sb.append('\"');

	  return sb.toString();
	}

	/* synthesize an escaped string */
	static String makeEscapedString( String input )
	{
	  StringBuffer sb = new StringBuffer( input.length() );
	  int length = input.length();
	  int i;

	  for ( i = 0; i < length; i ++ )
	    {
	      char ch = input.charAt(i);

	      // The two cases fall through into default, so a quote or backslash gets a backslash in
	      // front and then itself; C:\x becomes C:\\x. Other characters are copied unchanged.
	      switch(ch)
		{
		case '\"':
		case '\\':
		  /* escape sequence */
		  sb.append('\\');
		default:
		  sb.append(ch);
		}
	    }

	  return sb.toString();
	}


    public String parse( BufferedReader br ) throws IOException, ArrayIndexOutOfBoundsException  {

	    String line = br.readLine();

	    // Replaces any earlier elements with a fresh array of maxElementNumber empty slots before
	    // reading.
	    trend = new DTrendDataElement[maxElementNumber];

	    // Reading stops at end of stream, at an empty line, or at the first line whose first
	    // comma-separated token is not ELEMENT. That line (null, "" or the unread line) is
	    // returned so the caller can go on from it.
	    while( line != null && !line.equals("") ){
          	    StringTokenizer st = new StringTokenizer( line, "," );
          	    // A line made only of commas has no token, and nextToken throws
          	    // NoSuchElementException.
          	    String kind = st.nextToken();

       	    if( kind.equals( "ELEMENT" ) ){

       	        DTrendDataElement element = new DTrendDataElement( line );

       	        // Element numbers are 1-based, so number 3 goes to index 2. Numbers above
       	        // maxElementNumber are dropped, a number of 0 or less throws
       	        // ArrayIndexOutOfBoundsException, and a repeated number overwrites the earlier
       	        // element.
       	        if( element.getNumber() <= maxElementNumber ){
       	            trend[element.getNumber() - 1] = element;
       	        }

       	    }
       	    else{
       	        break;
       	    }

          	    line = br.readLine();
	    }//while

	    return line;
    }


	    public void fillElementsForced( ){
	        // Discards the elements, leaving maxElementNumber null slots.
	        trend = new DTrendDataElement[maxElementNumber];
	    }


    public void dump( ){

	    // Prints the same fields as toString, plus hasNames and with the name unquoted, to
	    // standard output. It then asks each non-null element to dump itself.
	    StringBuffer ret = new StringBuffer( "GROUP," );
	    String line_separator = System.getProperty("line.separator");

	    // group
		if( groupName == null || groupName.equals( "" ) ){
			groupName = " ";
		}

	    ret.append( groupName ).append( "," ).append( period );

	    // display scale
	    ret.append( "," ).append( displayScale );

	    // visible period
	    ret.append( "," ).append( visiblePeriod );

	    // update type
	    ret.append( "," ).append( updateType );

	    ret.append( "," ).append( hasNames );
	    System.out.println( ret.toString() );
	    if( trend != null ){
	        for( int i=0; i<trend.length; i++ ){
		        if( trend[i] != null ){
		            trend[i].dump( );
		        }
	        }
	    }

	    return;
    }

}
