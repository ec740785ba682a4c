/*
 * Turns a list of DModelLink entries into trend queries on a GNP session and passes the replies to
 * registered DTrendModel instances. Callers set the links, usually through defineSession, then
 * call one of the pleaseSendQuery methods. Each of those builds a chained GNPDataTag list from the
 * links, wraps it with a header tag in a GNPTrendTopic and subscribes it on the session. When an
 * issue arrives, the matching inner subscriber reads its body tokens and hands the enumerations
 * through informAllModels to every model in the models vector. The links and models vectors are
 * state shared by the query methods, flush and the subscribers.
 */
package dortavan.net.client;

import dortavan.beans.DModelLink;
import dortavan.beans.DSheet;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import jp.co.belvinor.wrc.net.gnp.GNPCommunicator;
import jp.co.belvinor.wrc.net.gnp.GNPData;
import jp.co.belvinor.wrc.net.gnp.GNPDataTag;
import jp.co.belvinor.wrc.net.gnp.GNPDataTime;
import jp.co.belvinor.wrc.net.gnp.GNPFlushable;
import jp.co.belvinor.wrc.net.gnp.GNPIssue;
import jp.co.belvinor.wrc.net.gnp.GNPTopic;
import jp.co.belvinor.wrc.net.gnp.GNPTopicSubscriber;

public class DTrendAgent extends DServiceAgent implements GNPFlushable
{
  /**
   * DModelLink entries in order; each query turns them into one tag chain in the same order, and
   * flush flushes each one. Null until set.
   */
  protected Vector links;
  public Vector getLinks(){return links;}
  public void setLinks(Vector v){links=v;}

  /**
   * Models held here are the ones reached by flush and by every subscriber through
   * informAllModels.
   */
  protected Vector models = new Vector();
  /**
   * Read only by waitForPainter; null makes that loop return at once.
   */
  private DSheet sheet;
  
  public Vector getModels()
  {
    return models;
  }

  public DTrendAgent(GNPCommunicator comm)
  {
    super(comm);
  }

  /**
   * Builds a new DTrendModel with this agent on every call and returns it; this method itself does
   * not add it to models.
   */
  public DTrendModel getTrendModel()
  {
    DTrendModel model = new DTrendModel(this);
    return model;
  }
    
  
  public void addTrendModel(DTrendModel model)
  {
    if(Debug.trend)
      DMsg.info(true,"[DTrendAgent.addTrendModel] モデルを追加します.");
    // Vector.addElement does not check for duplicates, so a model added twice is informed twice
    // per event.
    models.addElement(model);
  }
  
  public void removeTrendModel(DTrendModel model)
  {
    if(Debug.trend)
      DMsg.info(true,"[DTrendAgent.removeTrendModel] モデルを削除します.");
    // removeElement drops only the first occurrence of the model.
    models.removeElement(model);
  }

  
  /**
   * Stores dcs as the links before the null check, so passing null clears any earlier links and
   * returns null without touching the communicator.
   */
  public DClientSession defineSession(Vector dcs)
  {
    links=dcs;
    if(links==null) return null;
    
    DClientSession session=
      createSession(this,links,519);
    // The session is registered with the communicator first and flushed straight after, before
    // being returned.
    comm.addSession(session);
    session.flush();
    return session;
  }

  public void setSheet( DSheet sheet )
  {
    this.sheet = sheet;
  }
  /**
   * Busy-waits, yielding the thread, until the sheet is null, reports that it is painted, or 5000
   * ms have passed since entry; it just returns in each case. The session argument is not used by
   * the loop.
   */
  protected void waitForPainter( DClientSession session )
  {
    long timeout = System.currentTimeMillis() + 5000;
    while(true){
      if( sheet == null ){
	DMsg.info( Debug.session, "flush skipped for null sheet" );
	break;
      }
      if( sheet.isPainted() ){
	break;
      }
      DMsg.info( Debug.session, "yield because the sheet has not been painted" );
      Thread.currentThread();
      Thread.yield();
      // The timeout is tested after the yield, so an unpainted sheet gets at least one yield
      // before the method can return.
      if( System.currentTimeMillis() >= timeout )
	break;
    }
  }

  /**
   * Does nothing when links is null, even if models are registered. Otherwise every link is
   * flushed first, and only then is notifyDataSet called on every model in the order they were
   * added.
   */
  public void flush()
  {
    if (links!=null)
      {
	int size=links.size();
	for (int i=0;i<size;i++) 
	  {
	    DModelLink link = (DModelLink)links.elementAt(i);
	    link.flush();
	  }
	for(int m=0;m<models.size();m++)
	  {
	    DTrendModel model=(DTrendModel)models.elementAt(m);
	    model.notifyDataSet();
	  }
      }
  }
  /**
   * Requires links to be set, since links.size() is called without a null check. skip is shifted
   * into bit 4 and up and unit fills the low four bits, so skip=2, unit=3 gives mask 0x23 (35); a
   * unit above 15 overlaps the skip bits. The start time sent is 0 and the reply goes to
   * TrendInfoSubscriber.
   */
  public void pleaseSendQueryForTrendInformation
  (DClientSession session,int skip,int unit)
  {
    //引数に取り出し単位と取り出し個数をとる
    
    if(Debug.trend)
      DMsg.warn(true,"<DTrendAgent.pleaseSendQueryForTrendInformation>");
    //skipとunitをhighperformance用のフォーマットに変換する
    int mask =
      (skip<<4)|
      unit;
    
    //GNPDataTagにtag情報をlinkに並べる
    GNPDataTag tags = null;
    int size=links.size();
    for (int i=0;i<size;i++) 
      {
	// The first link's tag heads the chain and each later tag is passed to chain on it, so the
	// chain follows the order of links.
	DModelLink l = (DModelLink)links.elementAt(i);
	GNPDataTag t =
	  new GNPDataTag(l.getTypeId(),l.getInstanceId(),l.getAttrId());
	if(tags==null){ tags = t;}
	else		       { tags.chain(t);}
      }
    //highperformanceのトレンド情報取り出し用のヘッダータグ
    GNPDataTag tag = new GNPDataTag(1,1048577L,HGBasic.QUERY_TREND_INFO);
    //tag取り出しのトピックを作成する
    GNPTopic topic = new GNPTrendTopic
      (tag,
       (byte)0,
       tags,0,0,new GNPDataTime(0,mask),
       -1,
      1,
      new TrendInfoSubscriber(tag));

    // limit is 1 here, so GNPTrendTopic calls newContext for this topic.
    session.subscribeTopic(topic.createTopicKey(),topic);
  }


  /**
   * リアルタイムトレンド表示を行うために
   * 機器から上がってくるすべてのデータ値をリクエストする
   * @param session 送信先のセッション
   */
  public void pleaseSendQueryForRealTimeTrend(DClientSession session)
  {
    // This query sends no GNPDataTime and a limit of -1, so GNPTrendTopic creates no new context
    // for it.
    if(Debug.trend)
      DMsg.warn(true,"<DTrendAgent.pleaseSendQueryForRealTimeTrend>");
 
    //GNPDataTagにtag情報をlinkに並べる
    GNPDataTag tags = null;
    int size=links.size();
    for (int i=0;i<size;i++) 
      {
	DModelLink l = (DModelLink)links.elementAt(i);
	GNPDataTag t =
	  new GNPDataTag(l.getTypeId(),l.getInstanceId(),l.getAttrId());
	if(tags==null){ tags = t;}
	else	        { tags.chain(t);}
      }
    //highperformanceのトレンド情報取り出し用のヘッダータグ
    GNPDataTag tag = new GNPDataTag(1,1048577L,HGBasic.QUERY_TREND_DATA_VALUE);
    //tag取り出しのトピックを作成する
    GNPTopic topic = new GNPTrendTopic
      (tag,
       (byte)0,
       tags,
       0,0,
       null,
       -1,
       -1,
       new RealTimeTrendSubscriber(tag));

    // Repeat calls keep an existing subscription under the same key instead of subscribing again.
    if (session.getTopic(topic.createTopicKey()) == null) // 購読中ならその購読を使い続ける
      session.subscribeTopic(topic.createTopicKey(),topic);
  }

  /**
   * トレンド表示の引数取得要求を送る
   * @param session 送信先のセッション
   * @param year 取り出し開始時間の年
   * @param month　取り出し開始時間の月
   * @param date　取り出し開始時間の日
   * @param hour 取り出し開始時間の時
   * @param minute 取り出し開始時間の分
   * @param second 取り出し開始時間の秒
   * @param msec　取り出し開始時間のミリ秒
   * @param skip 取り出し単位
   * @param unit 取り出し個数の係数(ホントは係数じゃないけど)
   * @param length 取り出すデータの数
   */
  public void pleaseSendQueryForHistoricalTrend
  (DClientSession session,	  
   int year,
   int month,
   int date,
   int hour,
   int minute,
   int second,
   int msec,
   int skip,
   int unit,
   int length)
  {
    if(Debug.trend)
      DMsg.warn(true,"<DTrendAgent.pleaseSendQueryForTrend>");
    // This debug listing runs before the links check below, so it needs links to be non-null.
    if(Debug.session)
      {
	for(int i = 0;i<links.size();i++)
	  {
	    DModelLink l = (DModelLink)links.elementAt(i);
	    DMsg.info(true,
		      new StringBuffer().append("tag typeId:")
		      .append(l.getTypeId())
		      .append(",instId:0x")
		      .append(Long.toHexString(l.getInstanceId()))
		      .append(",attrId:")
		      .append(l.getAttrId()).toString());
	  }
      }

    // Null or empty links sends nothing and only logs a warning when trend debugging is on.
    if(links!=null && !links.isEmpty()) //パラメータ取り出しのリンクが合った場合
      {
	Calendar test = Calendar.getInstance(TimeZone.getTimeZone("UTC")); // DTrendModelはUTCの日時を渡す
	// getInstance fills in the current time; clear() zeroes every field, so the millisecond field
	// that set() leaves alone is 0 before msec is added.
	test.clear();
	// Calendar months start at 0 while month is 1-based: month=1 selects January.
	test.set(year,month-1,date,hour,minute,second);
	// Example: 1970,1,1,0,0,1 with msec=500 gives 1000+500 = 1500 ms since the epoch in UTC.
	long  time = test.getTime().getTime()+msec;
	//skipとunitをhighperformance用のフォーマットに変換する
	int mask =
	  (skip<<4)|
	  unit;

	//GNPDataTagにtag情報をlinkに並べる
	GNPDataTag tags = null;
	int size=links.size();
	for (int i=0;i<size;i++) 
	  {
	    DModelLink l = (DModelLink)links.elementAt(i);
	    GNPDataTag t =
	      new GNPDataTag(l.getTypeId(),l.getInstanceId(),l.getAttrId());
	    if(tags==null){ tags = t;}
	    else	        { tags.chain(t);}
	  }
	//highperformanceのトレンド情報取り出し用のヘッダータグ
	GNPDataTag tag = new GNPDataTag(1,1048577L,HGBasic.QUERY_TREND_CONTIGUOUS_DATA);
       
	// length becomes aux1, which GNPTrendTopic narrows to a short; the start time and the
	// skip/unit mask travel together in the GNPDataTime.
	GNPTopic topic = new GNPTrendTopic
	  (tag,
	   (byte)0,
	   tags,
	   length,0, new GNPDataTime(time,mask),
	   -1,
	   1,
	   new HistoricalTrendSubscriber(tag));
	session.subscribeTopic(topic.createTopicKey(),topic);
      }
    else//リンクが空の場合何もしない
      {
	if(Debug.trend)
	  DMsg.warn(true,"<DTrendAgent.pleaseSendQueryForTrend> not any tag exist");
      }
  }

  /**
   * トレンドテーブルの情報取り出しリクエスト
   * @param session 送信先のセッション
   * @param year 取り出し開始時間の年
   * @param month　取り出し開始時間の月
   * @param date　取り出し開始時間の日
   * @param hour 取り出し開始時間の時
   * @param minute 取り出し開始時間の分
   * @param second 取り出し開始時間の秒
   * @param msec　取り出し開始時間のミリ秒
   * @param skip 取り出し単位
   * @param unit 取り出し個数の係数(ホントは係数じゃないけど)
   * @param length 取り出すデータの数
   */
  public void pleaseSendQueryForTrendTable
  (DClientSession session,
   int year,
   int month,
   int date,
   int hour,
   int minute,
   int second,
   int msec,
   int skip,
   int unit,
   int length)
  {
    // Same steps as pleaseSendQueryForHistoricalTrend, but with the table-data header tag and a
    // TrendTableSubscriber for the reply.
    if(Debug.trend)
      DMsg.warn(true,"<DTrendAgent.pleaseSendQueryForTrendTable>");
    
    if(links!=null && !links.isEmpty()) //パラメータ取り出しのリンクが合った場合
      {
	Calendar test = Calendar.getInstance(TimeZone.getTimeZone("UTC")); // DTrendModelはUTCの日時を渡す
	test.clear();
	test.set(year,month-1,date,hour,minute,second);
	long  time = test.getTime().getTime()+msec;
	//skipとunitをhighperformance用のフォーマットに変換する
	int mask =
	  (skip<<4)|
	  unit;

	//GNPDataTagにtag情報をlinkに並べる
	GNPDataTag tags = null;
	int size=links.size();
	for (int i=0;i<size;i++) 
	  {
	    DModelLink l = (DModelLink)links.elementAt(i);
	    GNPDataTag t =
	      new GNPDataTag(l.getTypeId(),l.getInstanceId(),l.getAttrId());
	    if(tags==null){ tags = t;}
	    else	        { tags.chain(t);}
	  }
	//highperformanceのトレンド情報取り出し用のヘッダータグ
	GNPDataTag tag = new GNPDataTag(1,1048577L,HGBasic.QUERY_TREND_TABLE_DATA);
       
	GNPTopic topic = new GNPTrendTopic
	  (tag,
	   (byte)0,
	   tags,
	   length,0, new GNPDataTime(time,mask),
	   -1,
	   1,
	   new TrendTableSubscriber(tag));
	session.subscribeTopic(topic.createTopicKey(),topic);
      }
    else//リンクが空の場合何もしない
      {
	if(Debug.trend)
	  DMsg.warn(true,"<DTrendAgent.pleaseSendQueryForTrendTable> not any tag exist");
      }
  }


  public class TrendInfoSubscriber implements GNPTopicSubscriber
  {
    /**
     * Header tag given at construction and returned by getHeaderTag.
     */
    protected final GNPDataTag htag;
    
    public TrendInfoSubscriber(GNPDataTag htag)
    {
      this.htag	    = htag;
    }

    public GNPDataTag getHeaderTag(){return htag;}
        
    /**
     * Only a body whose first token is TT_MIXED_ENUM is passed on, with the issue time, to every
     * model; other bodies are dropped.
     */
    public void receiveIssue(GNPIssue issue) 
    {
      int type=issue.nextBodyToken();
      if(type==GNPIssue.TT_MIXED_ENUM)
	{    
	  informAllModels(new ModelInformer()
	    {
	      public void inform( DTrendModel model )
	      {
		model.notifySelectTimeDataSet(issue.denum, issue.time);
	      }
	    });
	}
    }
    /**
     * The topic argument is ignored; the subscriber keeps no reference to it.
     */
    public void setTopic(GNPTopic topic)
    {
    }
  }

  public class RealTimeTrendSubscriber implements GNPTopicSubscriber
  {
    protected final GNPDataTag htag;

    public RealTimeTrendSubscriber(GNPDataTag htag)
    {
      this.htag	    = htag;
    }
    
    public GNPDataTag getHeaderTag(){return htag;}
        
    public void receiveIssue(GNPIssue issue) 
    {
      final Enumeration tenum,denum;
      
      int type = issue.nextBodyToken();
      // With a tag enumeration first, tenum is saved before the second nextBodyToken call, because
      // issue.denum is read again after that call as the value enumeration.
      if( type == GNPIssue.TT_TAG_ENUM) {
	tenum     = issue.denum;
	// If no value enumeration follows the tags, denum is null.
	denum     = (issue.nextBodyToken() == GNPIssue.TT_ENUM_ENUM)? issue.denum:null;
      } else {
	// Without a tag enumeration, tenum is null and denum is taken only from a value or mixed
	// enumeration.
	tenum     = null;
	denum     = ((type == GNPIssue.TT_ENUM_ENUM) ||
		     (type == GNPIssue.TT_MIXED_ENUM))? issue.denum : null;
      }
      // Models are informed on every issue, even when both enumerations are null.
      informAllModels(new ModelInformer()
	{
	  public void inform( DTrendModel model )
	  {
	    model.notifyRealTimeDataSet(issue.time,tenum,denum); 
	  }
	});
    }
    public void setTopic(GNPTopic topic)
    {
    }
  }

  public class HistoricalTrendSubscriber implements GNPTopicSubscriber
  {
    protected final GNPDataTag htag;
    
    public HistoricalTrendSubscriber(GNPDataTag htag)
    {
      this.htag	    = htag;
    }
    public GNPDataTag getHeaderTag(){return htag;}
    
    public void receiveIssue(GNPIssue issue) 
    {
      int type=issue.nextBodyToken();
      // Data is passed on only when a tag enumeration is followed by a value enumeration; any
      // other body is dropped.
      if(type==GNPIssue.TT_TAG_ENUM)//時刻を取り出せない場合は何もしない
	{    
	  final Enumeration tenum=issue.denum;
	  if(issue.nextBodyToken()==GNPIssue.TT_ENUM_ENUM)
	    {
	      informAllModels(new ModelInformer()
		{
		  public void inform( DTrendModel model )
		  {
		    // The second argument keeps bit 15 of aux shifted right by 16, which is bit 31 of aux,
		    // so it is 0 or 0x8000: aux=0x80000000 gives 0x8000 and aux=0x7FFFFFFF gives 0.
		    model.notifyHistoricalTimeDataSet(issue.time,
						      (issue.aux>>16)&0x8000,
						      tenum, issue.denum);
		  }
		});
	    }
	}
    }
    public void setTopic(GNPTopic topic)
    {
    }
  }
  public class TrendTableSubscriber implements GNPTopicSubscriber
  {
    protected final GNPDataTag htag;

    public TrendTableSubscriber(GNPDataTag htag)
    {
      this.htag	    = htag;
    }
    
    public GNPDataTag getHeaderTag(){return htag;}
        
    public void receiveIssue(GNPIssue issue) 
    {
      int type=issue.nextBodyToken();
      // Only a mixed-enumeration body reaches the models, as table data.
      if(type==GNPIssue.TT_MIXED_ENUM)
	{    
	  informAllModels(new ModelInformer()
	    {
	      public void inform( DTrendModel model )
	      {
		model.notifyTableDataSet(issue.denum);
	      }
	    });
	}
    }
    public void setTopic(GNPTopic topic)
    {
    }
  }


  /**
   * Calls inform on each model in the order added; the size is read once before the loop.
   */
  public void informAllModels(ModelInformer informer)
  {
    int size = models.size();
    for(int i = 0;i<size;i++)
      {
	DTrendModel model = (DTrendModel)models.elementAt(i);
	informer.inform(model);
      }
  }
  /**
   * Callback that lets each subscriber deliver its own notify call to every model through
   * informAllModels.
   */
  interface ModelInformer
  {
    void inform(DTrendModel model);
  }
  public class GNPTrendTopic extends GNPTopic
  {
    public GNPTrendTopic(GNPDataTag tag, byte sub_type, GNPData data,
			 int aux1, int aux2, GNPDataTime time,
			 int timeout, int limit,
			 GNPTopicSubscriber subs)
    {
      super(1,64,tag,sub_type,data,timeout,
	    limit,subs);
      // Both aux values are cut to 16 bits: a length of 70000 becomes 70000-65536 = 4464, and
      // values from 32768 to 65535 turn negative.
      sub_aux1      = (short) aux1;
      sub_aux2      = (short)	aux2;
      sub_time      = time;
      // Only topics with a positive limit get a new context; the real-time query passes -1 and
      // gets none.
      if (limit > 0) context = newContext(); // 応答を待つ問い合わせは同じセッションで何度でも送れる
    }
        /**
         * Cancelling reports acceptance with null.
         */
        protected void doCancel(){accepted(null);}
  }
}
