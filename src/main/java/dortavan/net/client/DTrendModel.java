/*
 * Keeps a client-side window of periodic trend samples for several measurement points and tells
 * registered TrendListener views when data, the server's retained range or the visible range
 * changes. One ring of BUFFER_SIZE slots (bufferedTime and timeLag between head and tail) holds
 * timestamps, while each DTrendDataObject holds values for the same slots, so appends and prepends
 * update both in step. notifySelectTimeDataSet sets the server range and then requests live data.
 * notifyRealTimeDataSet aligns live packets to period slots and appends them, and
 * notifyHistoricalTimeDataSet splices blocks requested by isExistData onto either end.
 * setTrendGraph and setMaxElementNumber must run before data arrives.
 */
package dortavan.net.client;

import dortavan.beans.DModelLink;
import dortavan.beans.trend.DTrendGraph;
import dortavan.event.DortavanEnv;
import dortavan.util.DMsg;
import dortavan.util.Debug;

import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import jp.co.belvinor.wrc.net.Issue;
import jp.co.belvinor.wrc.net.Topic;
import jp.co.belvinor.wrc.net.gnp.GNPDataTag;
import jp.co.belvinor.wrc.net.gnp.GNPDataTime;
import jp.co.belvinor.wrc.net.gnp.GNPDataValue;
import jp.co.belvinor.wrc.net.gnp.GNPSessionListener;

/**
 * ロギングを行うモデル
 */
public class DTrendModel implements GNPSessionListener {
    /** 時系列の向きを示す定数．昔のものが若い添字に連続した番号を持つ */
    public static final int NEWEST_IS_OLDEST = 1;

    /** 時系列の向きを示す定数．古いものが若い添字に連続した番号を持ち，新しいものが連続しない番号を持つ */
    public static final int OLDEST_IS_OLDEST = 2;

    /**
     * Slot count of the local ring shared by bufferedTime and timeLag. generateDTrendDataObject
     * hands the same size to each data object, so a value's offset from head matches its
     * timestamp's offset. Because a full ring advances head on each append, at most BUFFER_SIZE -
     * 1 samples (599 by default) are held at once.
     */
    protected int BUFFER_SIZE = 600;
    /**
     * Number of extra samples isExistData asks for beyond the visible span on the side it fetches.
     * The margin is then cut down to what lies between beginOnServer and endOnServer.
     */
    protected int CASH_SIZE = 150;

    /**
     * Period unit codes compared against the four-bit unit field that checkPeriod pulls from
     * time.aux. The literal 5 passed as unit by isExistData and pleaseSendQueryForTrendInformation
     * is UNIT_SECOND, matching the period they send divided by 1000.
     */
    public final int UNIT_YEAR        = 0;
    public final int UNIT_MONTH       = 1;
    public final int UNIT_DAY         = 2;
    public final int UNIT_HOUR        = 3;
    public final int UNIT_MINUTE      = 4;
    public final int UNIT_SECOND      = 5;
    public final int UNIT_MILLISECOND = 6;
    
    /** 通信管理クラス */
    protected DClientSession session;
    /**
     * 計測点などのデータが変化したことを通知する
     * リスナーを登録する配列
     * 登録しているリスナのインスタンスを保存
     */
    protected Vector listeners = new Vector();
    /*
     * 計測点が保持する点群の値を保存する配列
     */
    protected DTrendDataObject[] trendDataObjects;
    /** 計測点の対応付けテーブル */
    protected final DTrendAgent agent;
    /** 折れ線グラフ表示クラス */
    protected DTrendGraph trendGraph;
    /** 現在時刻 リアルタイムデータを保存した最終時刻 */
    protected long currentTime;
    /** 保存開始時刻 */
    protected long bufferingStartTimeOnServer;
    
    /** 実際に保存されている時刻 */
    protected long[] bufferedTime;
    /** 時刻とサーバ開始時刻とのずれ（収集周期内の時間） */
    protected long[] timeLag;
    /** バッファリングされたデータの進行方向を示す */
    protected int head;
    /** バッファリングされたデータの進行方向を示す */
    protected int tail;
    /**
     * 計測点数
     */
    protected int maxElementNumber = 16;

    /** リアルタイムデータの計測点を仮想計測点に変換する配列 */
    protected int[] converter;

    /**
     * 現在，データを要求している途中かどうかを表す
     */
    protected boolean requestingHistorical;

    /**
     * 現在時刻とグラフに表示している時刻が最新か古いか
     * trueなら現在時刻とグラフ表示の最新時刻が等しいことになる。
     */
    protected boolean updating = true;

    /** サーバに保持されているデータの最小時刻．現在ロギングしている期間の開始時刻 */
    protected long beginOnServer;
    /** サーバに保持されているデータの最大時刻．現在ロギングしている期間の終了時刻 */
    protected long endOnServer;
    /** 表示されて入る期間のデータの最大時刻．サーバからのデータの位置を用いる */
    protected long visibleEnd;

    /**
     * リアルタイムデータとして維持すべき計測点数
     */
    protected int realTimeTagNumber;

    /**
     * 複数の計測点を保持するモデルなら，複数のグラフを表示しているかどうかを示す
     */
    protected boolean showingGraph;

    /* 許容できるデータの空き時間 */
    protected long minPeriod = 5000;

    /** 前回時刻 */
    protected long prevTime = -1;
    
    /** 前値となるValueList(Enumeration of GNPDataValue) */
    protected Enumeration prevValueList = null;
    
    /** 保存開始時刻の種類 */
    protected int oldestTimeType = OLDEST_IS_OLDEST;

    /**
     * サーバでのバッファサイズ
     */
    protected int bufferSize = 60 * 60 * 24 * 2;
    
    /**
     * コンストラクタ
     */
    public DTrendModel(DTrendAgent agent) {
        this.agent = agent;

        // Timestamps and lags share one index space, and head == tail == 0 is the state every
        // reader tests for an empty ring. currentTime -1 means no live time yet, and
        // getCurrentTime falls back from it.
        bufferedTime = new long[BUFFER_SIZE];
        timeLag = new long[BUFFER_SIZE];
        head = 0;
        tail = 0;
        currentTime = -1;
    }

    /**
     * この計測点を担当するエージェントを返す
     */
    public DTrendAgent getDTrendAgent() {
        return agent;
    }

    /**
     * モデルの変化を通知するリスナを登録する。
     * @param listener
     */
    public void addTrendListener(TrendListener listener) {
        // The contains check keeps a listener from being stored twice, so each notification
        // reaches it once.
        if (!listeners.contains(listener)) {
            listeners.addElement(listener);
        }
    }

    /**
     * リスナを削除.
     * @param listener
     */
    public void removeTrendListener(TrendListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * モデルを所有する計測点の数を設定する
     * この値を変更すると，登録している値も変更される．
     * @param size 計測点数
     */
    public void setMaxElementNumber(int size) {
        maxElementNumber = size;
        // Allocates a fresh array and discards any data objects already held.
        // generateDTrendDataObject indexes this array, so this must be called first. The converter
        // built in notifyRealTimeDataSet and every per-point loop use this size.
        trendDataObjects = new DTrendDataObject[maxElementNumber];
    }
    
    /**
     * それぞれのモデルが持つ計測点からオブジェクトを生成する
     * このメソッドは規定値のユーザオブジェクト，つまりDTrendDataObjectを返し，
     * サブクラスでのチェック機構はない．サブクラスでは適切なオブジェクトを返したとしても，
     * 引数が適切でなければNULLを返した方が良い．
     * @param no 計測点モデルでの計測点インデックス
     * @param ml 計測点の識別子
     */
    public DTrendDataObject generateDTrendDataObject(int no, DModelLink ml) {
        // showingGraph is set even when the link is null and the slot ends up empty.
        showingGraph = true;

        // An index outside the array throws ArrayIndexOutOfBoundsException here, unlike
        // getDTrendDataObject, which catches it.
        trendDataObjects[no] = doGenerateDTrendDataObject(ml);
        if (trendDataObjects[no] != null) {
            // Sized like the local ring so the data object's offsets line up with bufferedTime
            // offsets from head.
            trendDataObjects[no].setBufferSize(BUFFER_SIZE);
        }

        return trendDataObjects[no];
    }

    /**
     * Default factory used by generateDTrendDataObject. A null link yields null and leaves the
     * slot empty, and the per-point loops skip null slots.
     */
    protected DTrendDataObject doGenerateDTrendDataObject(DModelLink ml) {
        if (ml == null) {
            return null;
        }
        
        return new DTrendDataObject(ml.getTypeId(), ml.getInstanceId(), ml.getAttrId());
    }

    /**
     * バッファリング用のオブジェクトをすべて削除する．
     * 計測点選択などをやりなおしたときは，これをすべきである．
     * ただし，インスタンスを消しているだけなので，
     * 配列の中身を消してから新しい値を使用するときはgenerateDTrendDataObject()もすること．
     */
    public void deleteDTrendDataObject() {
        if (Debug.trend) {
            DMsg.info(true, "[DTrendModel.deleteDTrendDataObject] バッファリング用オブジェクトを削除します.");
        }
        
        // Clears the slots but keeps the array and its length, so generateDTrendDataObject can
        // refill it without another setMaxElementNumber.
        if (trendDataObjects != null) {
            for (int i = 0; i < trendDataObjects.length; i++) {
                trendDataObjects[i] = null;
            }
        }
        // Resets the ring, the server range and live-time tracking together. prevTime -1 makes the
        // next live packet re-anchor on endOnServer. A null converter makes untagged live packets
        // be ignored until a tagged one rebuilds it.
        head = 0;
        tail = 0;
        currentTime = -1;
        bufferingStartTimeOnServer = 0;
        beginOnServer = 0;
        endOnServer = 0;
        visibleEnd = 0;
        updating = true;

        showingGraph = false;

        prevTime=-1;
        converter = null;
    }
    
    /**
     * モデルのi番目の計測点を構成するオブジェクトを返す．
     * @param i 計測点のインデックス
     * @return 正常に選択できたら計測点のオブジェクト，できなければNULLを返す．
     */
    public DTrendDataObject getDTrendDataObject(int i) {
        // An index outside the array gives null instead of an exception.
        try {
            return this.trendDataObjects[i];
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }
    
    /**
     * 通信管理クラスを設定する
     * @param session DClientSession
     */
    public void setSession(DClientSession session) {
        //自分をリスナーに加える。
        clearSession();
        // clearSession first detaches from any previous session, so its callbacks stop reaching
        // this model before the new one is stored.
        this.session = session;        //セッション管理を受ける。
        // Registering as listener routes sessionOpened, sessionClosed and sessionHung to this
        // model. A null argument throws here, after the old session was already released.
        this.session.addSessionListener(this);
        
    }
    /**
     * 通信管理クラスをクリアする。
     */
    public void clearSession() {
        if(session != null) {
            session.removeSessionListener(this);
            session = null;
        }
    }

    /**
     * サーバでのバッファサイズを設定する
     *
     */
    public void setServerBufferSize(int size) {
        // Size of the server's retained buffer, counted in samples. notifyRealTimeDataSet compares
        // it with the number of periods from beginOnServer to the latest slot to decide whether
        // beginOnServer slides forward.
        this.bufferSize = size;
    }

    /**
     * サーバのバッファサイズを参照する
     *
     */
    public int getServerBufferSize() {
        return this.bufferSize;
    }

    /**
     * エージェントにセットした時間に対応する情報はすべてなくなる
     * 保持している値も消える
     */
    public void resetBuffer() {
        // Only the indices are zeroed. Old timestamps remain in bufferedTime but are unreachable,
        // because readers treat head == tail == 0 as empty. currentTime, the server range and
        // converter are kept, and trendDataObjects must already be allocated.
        this.head = 0;
        this.tail = 0;

        for (int no = 0; no < maxElementNumber; no++) {
            if (trendDataObjects[no] != null) {
                trendDataObjects[no].resetBuffer();
            }
        }
    }

    /**
     * 保存開始時刻の種類を設定する。
     *
     */
    public void setOldestTimeType(int type) {
        // Chooses how notifySelectTimeDataSet picks the start among several begin times.
        // OLDEST_IS_OLDEST keeps the smallest and NEWEST_IS_OLDEST the largest; any other value
        // keeps only the first valid one.
        this.oldestTimeType = type;
    }

    /**
     * 保存開始時刻の種類を参照する。
     *
     */
    public int getOldestTimeType() {
        return this.oldestTimeType;
    }

    /**
     * 現在時刻とグラフに表示している時刻が最新か古いかを返す
     * @return trueなら現在時刻とグラフ表示の最新時刻が等しいことになる。
     */
    public boolean isUpdating() {
        // Computed from the graph on each call rather than from the updating field. Example:
        // visibleBegin 1000 and a visible period of 60000 give true while currentTime is at most
        // 61000.
        long visibleBegin = trendGraph.getVisibleBegin();
        long visiblePeriod = trendGraph.getCorrespondVisiblePeriod();

        return (currentTime <= visibleBegin + visiblePeriod);
    }

    /**
     * visibleEndのサーバ上の最新データの時を設定する
     */
    public void resetVisibleEnd() {
        // Moves the visible end back to the newest slot the server holds, as
        // notifySelectTimeDataSet does.
        this.visibleEnd = this.endOnServer;
    }
    
    /**
     * visibleEndを返す
     */
    public long getVisibleEnd() {
        return this.visibleEnd;
    }
    
    /**
     * 指定した期間のデータが存在するかどうかを調べる．
     * データがあれば，取りにいく必要はないので，正常終了してtrueを返す．
     * データがなければ，取りに行き，データを取得するまでfalseを返す．
     */
    public boolean isExistData() {
        // While a historical request is pending, no new one is sent. The flag is cleared by
        // notifyHistoricalTimeDataSet or notifyClosedSession.
        if (requestingHistorical) {
            return false;
        }
        
        long period = trendGraph.getPeriod();
        
        long visibleBegin = trendGraph.getVisibleBegin();
        long visiblePeriod = trendGraph.getCorrespondVisiblePeriod();

        /* 範囲を広げる */
        if (visibleBegin - beginOnServer >= period) {
            // The checked span grows by one period at each edge that has at least one period of
            // server data beyond it. Example: period 1000, visibleBegin 10000, visible period
            // 60000, beginOnServer 0 and endOnServer 80000 give visibleBegin 9000 and
            // visiblePeriod 62000.
            visibleBegin -= period;
            visiblePeriod += period;
        }
        if (endOnServer - (visibleBegin + visiblePeriod) >=  period) {
            visiblePeriod += period;
        }
        
        long begin;
        int count;
        
        // Margins in samples added before (forwardCash) and after (backCash) the span that is
        // actually missing.
        int forwardCash = 0;
        int backCash = 0;
        // A period of zero or less would make the divisions below invalid. False is returned
        // without sending a request or setting requestingHistorical.
        if (period <= 0) {
        	if(Debug.trend) DMsg.warn(true, "[DTrendModel.isExistData] 収集周期が未設定,もしくは負です.");
        	return false;
        }
        if(Debug.trend) DMsg.info(true, "[DTrendModel.isExistData] head : " + head);
        if(Debug.trend) DMsg.info(true, "[DTrendModel.isExistData] tail : " + tail);
        if(Debug.trend) DMsg.info(true, "[DTrendModel.isExistData] bufferedTime[head] : " + bufferedTime[head]);
        if(Debug.trend) DMsg.info(true, "[DTrendModel.isExistData] bufferedTime[tail] : " + bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE]);
        if(Debug.trend) DMsg.info(true, "[DTrendModel.isExistData] visibleBegin : " + visibleBegin);
        if(Debug.trend) DMsg.info(true, "[DTrendModel.isExistData] visiblePeriod : " + visiblePeriod);
        // Three cases refetch the whole span with margins on both sides: an empty ring, a ring
        // ending before the span, or one starting after it. The ring is reset because the new
        // block would not join it. Example: span 9000..71000 at period 1000 asks for 62 samples
        // plus margins.
        if ((head == 0 && tail == 0) ||
            bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE] < visibleBegin ||
            visibleBegin + visiblePeriod < bufferedTime[head]) {
        	if(Debug.trend) DMsg.info(true, "[DTrendModel.isExistData] request all data.");
        	//全部の期間のデータがまだ無いから
            begin = visibleBegin;
            count = (int)(visiblePeriod / period);
            forwardCash = CASH_SIZE;
            backCash = CASH_SIZE;

            /* 期間外となるデータを消す */
            resetBuffer();
        } else if (visibleBegin < bufferedTime[head]) {
            //古いデータを取得する
        	if(Debug.trend) DMsg.info(true, "[DTrendModel.isExistData] request old data.");
            // The span starts before the ring, so fetch from visibleBegin up to the sample before
            // head, with a leading margin only. Example: head at 20000, visibleBegin 9000 and
            // period 1000 give count 11, the samples 9000 to 19000.
            begin = visibleBegin;
            count = (int)((bufferedTime[head] - begin) / period);
            forwardCash = CASH_SIZE;
            backCash = 0;
        } else if (bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE] < visibleBegin + visiblePeriod) {
            //新しいデータを取得する
        	if(Debug.trend) DMsg.info(true, "[DTrendModel.isExistData] request new data.");
            // The ring ends before the span ends, so fetch from one period after the newest
            // sample, with a trailing margin only. Example: newest 50000, span end 71000 and
            // period 1000 give begin 51000 and count 21, covering 51000 to 71000.
            begin = bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE] + period;
            count = (int)(((visibleBegin + visiblePeriod) - bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE]) / period);
            forwardCash = 0;
            backCash = CASH_SIZE;
        } else {
        	if(Debug.trend) DMsg.info(true, "[DTrendModel.isExistData] no request.");
        	// The whole span is already buffered, so nothing is requested.
        	return true;
        }
        
        // Clip the start to the oldest time the server holds and drop the leading margin.
        // Otherwise, limit the leading margin to the periods between beginOnServer and begin.
        // Example: begin 9000, count 62, beginOnServer 12000 and period 1000 give begin 12000 and
        // count 59.
        if (begin < beginOnServer) {
            //サーバにすでにこの範囲のデータはない
            count -= (int)((beginOnServer - begin) / period);
            begin = beginOnServer;
            forwardCash = 0;
        } else {
            int diff = (int)((begin - beginOnServer) / period);
            if(forwardCash > diff) forwardCash = diff;
        }
        
        // Same clipping at the end. If the last requested sample, begin + (count - 1) * period,
        // reaches endOnServer, the samples past it are dropped along with both margins. Otherwise
        // the trailing margin is limited to the periods left before endOnServer. Example: begin
        // 12000 and count 59 end at 70000; endOnServer 65000 leaves count 54.
        if(endOnServer <= begin + (count - 1) * period) {
            //サーバにすでにこの範囲のデータはない
            count -= (int)((begin + (count - 1) * period - endOnServer) / period);
            forwardCash = 0;
            backCash = 0;
        } else {
            int diff = (int)((endOnServer - begin - (count - 1) * period) / period);
            if(backCash > diff) backCash = diff;
        }

	if(Debug.trend) DMsg.info(true, "[DTrendModel.isExistData] currentTime : " + currentTime + " (" + new Date(currentTime) + ")");
	if(Debug.trend) DMsg.info(true, "[DTrendModel.isExistData] endOnServer : " + endOnServer);
	if(Debug.trend) DMsg.info(true, "[DTrendModel.isExistData] begin : " + begin);
	if(Debug.trend) DMsg.info(true, "[DTrendModel.isExistData] count : " + count);
	if(Debug.trend) DMsg.info(true, "[DTrendModel.isExistData] forwardCash : " + forwardCash);
	if(Debug.trend) DMsg.info(true, "[DTrendModel.isExistData] backCash : " + backCash);
        
        // Nothing within the server range is left to fetch, so the span is reported as present.
        if(count < 1) {
            //サーバに新しいデータはないので、この仕組みをさぼる
            if(Debug.trend) DMsg.info(true, "[DTrendModel.isExistData] request data number is 0.");
            return true;
        }

        // The request start (begin minus the leading margin) is split into UTC calendar fields.
        // setTimeZone after setTime keeps the instant and changes only the fields read. MONTH is
        // zero-based, hence the + 1. The skip is the period in whole seconds with unit 5, and the
        // length covers both margins plus count, e.g. 150 + 11 + 0 = 161.
        Calendar calendar = Calendar.getInstance();
	if(Debug.trend) DMsg.info(true, "[DTrendModel.isExistData] requestBeginTime : " + (begin - forwardCash * period) + " (" + new Date(begin - forwardCash * period) + ")");
	if(Debug.trend) DMsg.info(true, "[DTrendModel.isExistData] requestEndTime : " + (begin - forwardCash * period + (forwardCash + count + backCash - 1) * period) + " (" + new Date(begin - forwardCash * period + (forwardCash + count + backCash - 1) * period) + ")");
        calendar.setTime(new Date(begin - forwardCash * period));
        calendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        pleaseSendQueryForHistoricalTrend(calendar.get(Calendar.YEAR),
                                          calendar.get(Calendar.MONTH) + 1,
                                          calendar.get(Calendar.DATE),
                                          calendar.get(Calendar.HOUR_OF_DAY),
                                          calendar.get(Calendar.MINUTE),
                                          calendar.get(Calendar.SECOND),
                                          calendar.get(Calendar.MILLISECOND),
                                          (int)(period / 1000),
                                          5,
                                          forwardCash + count + backCash);

        // Returning false marks the span as not yet buffered. Later calls return false without
        // resending until requestingHistorical is cleared.
        return false;
    }

    /**
     * セッションに合わせて指定した時刻からのヒストリカルデータを要求する
     * @param year 指定した年
     * @param month 指定した月
     * @param date 指定した日
     * @param hour 指定した時
     * @param minute 指定した分
     * @param second 指定した秒
     * @param msec 指定したミリ秒
     * @param skip 指定した周期
     * @param unit 指定した周期の単位
     * @param length 収集周期で指定したデータ個数
     */
    public void pleaseSendQueryForHistoricalTrend(int year,
                                                  int month,
                                                  int date,
                                                  int hour,
                                                  int minute,
                                                  int second,
                                                  int msec,
                                                  int skip,
                                                  int unit,
                                                  int length) {
        if(Debug.trend) DMsg.info(true, "[DTrendModel.pleaseSendQueryForHistoricalTrend] ヒストリカルデータを要求.");
        agent.pleaseSendQueryForHistoricalTrend(session,
                                                year,
                                                month,
                                                date,
                                                hour,
                                                minute,
                                                second,
                                                msec,
                                                skip,
                                                unit,
                                                length);
        // The flag is set here rather than in isExistData, so direct callers of this method also
        // hold off further isExistData requests until the reply.
        requestingHistorical = true;
    }
    
    /**
     * セッションに合わせてリアルタイムデータを要求する
     */
    public void pleaseSendQueryForRealTimeTrend() {
        if(Debug.trend) DMsg.info(true, "[DTrendModel.pleaseSendQueryForRealTimeTrend] リアルタイムデータを要求.");
        // Called at the end of notifySelectTimeDataSet, after the server range and
        // bufferingStartTimeOnServer are known, since live packets are aligned against them.
        agent.pleaseSendQueryForRealTimeTrend(session);
    }

    /**
     * セッションに合わせて時刻情報を要求する 引数に現在の周期を入れる
     * このメソッドでの周期単位は秒
     */
    public void pleaseSendQueryForTrendInformation() {
        if(Debug.trend) DMsg.info(true, "[DTrendModel.pleaseSendQueryForTrendInformation] 収集時刻情報を要求.");
        // Sends the graph period in whole seconds with unit 5 (UNIT_SECOND), so a period of 60000
        // ms is sent as skip 60.
        agent.pleaseSendQueryForTrendInformation(session,
                                                 (int)(trendGraph.getPeriod() / 1000),
                                                 5);
    }

    /**
     * セッションに合わせて指定した時間のデータ一覧を要求する
     * @param year 指定した年
     * @param month 指定した月
     * @param date 指定した日
     * @param hour 指定した時
     * @param minute 指定した分
     * @param second 指定した秒
     * @param msec 指定したミリ秒
     * @param skip 周期
     * @param unit 周期の単位
     * @param length データ個数
     */
    public void pleaseSendQueryForTrendTable(int year,
                                             int month,
                                             int date,
                                             int hour,
                                             int minute,
                                             int second,
                                             int msec,
                                             int skip,
                                             int unit,
                                             int length) {
        if(Debug.trend) DMsg.info(true, "[DTrendModel.pleaseSendQueryForTrendTrend] データ一覧を要求.");
        // Forwards unchanged to the agent with the current session. Nothing in the model changes,
        // and requestingHistorical is not set.
        agent.pleaseSendQueryForTrendTable(session,
                                           year,
                                           month,
                                           date,
                                           hour,
                                           minute,
                                           second,
                                           msec,
                                           skip,
                                           unit,
                                           length);

    }

    /**
     * 収集時刻情報を取得したときの処理
     * modelの持っている情報 サーバの保存開始時刻などを設定し、
     * viewに用意させる。
     * @param bodyList 収集情報. 開始時間、終了時間の順に繰り返し格納されている
     * @param timeValue 時刻情報
     */
    public void notifySelectTimeDataSet(Enumeration bodyList, GNPDataTime timeValue) {
        if(Debug.session) DMsg.info(true, "<DTrendModel.notifySelectTimeDataSet>");
        if(Debug.trend) DMsg.info(true, "[DTrendModel.notifySelectTimeDataSet] 収集時刻情報処理開始.");

        // Read before the null check. The period is needed below to trim end to whole periods
        // after start.
        long period = trendGraph.getPeriod();

        long start = -1;
        long end = -1;
        
        // Without a body the method returns before any state changes, so listeners are not
        // unlocked and no live data is requested.
        if(bodyList == null) {
            if(Debug.trend) DMsg.warn(true, "[DTrendModel.notifySelectTimeDataSet] 収集時刻情報が含まれていません.");
            return;
        }

        GNPDataValue val;
        GNPDataTime time;
        boolean checkBegin = false;
        boolean checkEnd = false;
        
        int j = 0;
        // Entries come in start/end pairs and each pass consumes two, so an odd count makes the
        // second nextElement throw NoSuchElementException. Invalid entries are skipped, because
        // checkValueAndStatus returns null for them.
        while (bodyList.hasMoreElements()) {
            val = (GNPDataValue)bodyList.nextElement();
            time = (GNPDataTime)checkValueAndStatus(val.getValue(), val.getStatus());
            if (time != null) {
                long theTime = time.longValue();
                if(Debug.trend) DMsg.warn(true, "[DTrendModel.notifySelectTimeDataSet] " + j + ": start time : " + theTime + "(" + new Date(theTime) + ")");
                // Example: valid starts 1000 and 5000 keep 1000 under OLDEST_IS_OLDEST and 5000
                // under NEWEST_IS_OLDEST.
                if(checkBegin == false ||
                    (oldestTimeType == OLDEST_IS_OLDEST && theTime < start) ||
                    (oldestTimeType == NEWEST_IS_OLDEST && theTime > start)) {
		            start = theTime;
		            checkBegin = true;
                }
            } else {
                if(Debug.trend) DMsg.warn(true, "[DTrendModel.notifySelectTimeDataSet] " + j + ": 不正な時刻です.");
            }

            val = (GNPDataValue)bodyList.nextElement();
            time = (GNPDataTime)checkValueAndStatus(val.getValue(), val.getStatus());
            if (time != null) {
                long theTime = time.longValue();
                if(Debug.trend) DMsg.warn(true, "[DTrendModel.notifySelectTimeDataSet] " + j + ": end time : " + theTime + "(" + new Date(theTime) + ")");
                // The end kept is the largest valid end time across all pairs.
                if(checkEnd == false ||
                    (end < theTime)) {
                    end = theTime;
                    checkEnd = true;
                }
            } else {
                if(Debug.trend) DMsg.warn(true, "[DTrendModel.notifySelectTimeDataSet] " + j + ": 不正な時刻です.");
            }

            j++;
        }
        
        if (checkBegin && checkEnd) {
            // A start at or after the end leaves the model untouched.
            if (start >= end) {
                if(Debug.trend) DMsg.warn(true, "[DTrendModel.notifySelectTimeDataSet] 正常な収集時刻情報が設定できません.");
                return;
            
            }

            /* 周期の倍数の形にする */
            end = end - (end - start) % period;

            // end was cut back to a whole number of periods after start, e.g. start 1000, end
            // 10500 and period 1000 give 10000. start becomes the phase reference that
            // notifyRealTimeDataSet and notifyHistoricalTimeDataSet measure each sample's lag
            // from.
            bufferingStartTimeOnServer = start;

            beginOnServer = start;
            endOnServer = end;
            // The visible end starts at the newest server slot; resetVisibleEnd does the same
            // later.
            visibleEnd = end;
            
            if(Debug.trend) DMsg.warn(true, "[DTrendModel.notifySelectTimeDataSet] beginOnServer : " + beginOnServer + ", endOnServer : " + endOnServer);
            long visiblePeriod = trendGraph.getCorrespondVisiblePeriod();
            // If the view had been scrolled away from live data and has a real begin, only the
            // available range is reported and the view is left where it is. Otherwise currentTime
            // jumps to endOnServer, and the three-argument call also passes visibleEnd -
            // visiblePeriod as the visible begin.
            if (updating == false &&
            	trendGraph.getVisibleBegin() >= 0) {
                fireSelectDataChanged(beginOnServer, visibleEnd - visiblePeriod);
            } else {
                currentTime = endOnServer;
                fireSelectDataChanged(visibleEnd - visiblePeriod,
                                      beginOnServer, visibleEnd - visiblePeriod);
            }
            
            // リスナのロックを解除する
            TrendListener listener;
            // Unlocks every listener, undoing the lock that notifyClosedSession applies when a
            // session ends.
            for (int i = 0; i < listeners.size(); i++) {
                listener = (TrendListener)listeners.elementAt(i);
                listener.setComponentsLock(false);
            }
            // Live data is requested only once the range is set, because notifyRealTimeDataSet
            // anchors its first packet on endOnServer.
            pleaseSendQueryForRealTimeTrend();

            if(Debug.trend) DMsg.info(true, "[DTrendModel.notifySelectTimeDataSet] 収集時刻情報処理終了.");
        } else {
            if(Debug.trend) DMsg.warn(true, "[DTrendModel.notifySelectTimeDataSet] 正常な収集時刻情報が含まれていません.");
        }
    }
    
    /**
     * リアルタイムデータをセットする
     * @param time 現在の時刻
     * @param tags データを要求した計測点についての情報
     * @param bodyList 複数の計測点の値
     */
    public void notifyRealTimeDataSet(GNPDataTime time,
                                      Enumeration tags,
                                      Enumeration bodyList) {

        if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyRealTimeDataSet] リアルタイムデータ処理開始");

        if(Debug.session) DMsg.info(true, "<DTrendModel.notifyRealTimeDataSet>");

        //取得したGNPDataTagをリストにする。
        if (tags != null) {
            // A tagged packet rebuilds converter. For each data slot it holds the index of the tag
            // with the same type, instance and attribute ids, or -1. Example: tags [A, B] and
            // slots [B, empty, A] give [1, -1, 0].
            Vector ttags = new Vector();
            while(tags.hasMoreElements()) {
                ttags.addElement(tags.nextElement());
            }
            // Every later packet is read as this many values in tag order, including untagged
            // packets that reuse the converter.
            realTimeTagNumber = ttags.size();
            GNPDataTag[] tagArray = new GNPDataTag[realTimeTagNumber];
            ttags.copyInto(tagArray);

            converter = new int[maxElementNumber];

            for (int j = 0; j < maxElementNumber; j++) {
                converter[j] = -1;

                if (trendDataObjects[j] != null) {
                    for (int i = 0; i < realTimeTagNumber; i++) {
                        if ((tagArray[i].typeId == trendDataObjects[j].getTypeId()) && 
                            (tagArray[i].instId == trendDataObjects[j].getInstanceId()) && 
                            (tagArray[i].attrId == trendDataObjects[j].getAttrId())) {
                            converter[j] = i;
                            break;
                        }
                    }
                }
            }
      } else if (converter == null) {
            //最初にこいつが使えない状態だったから
            if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyRealTimeDataSet] タグ付きのリアルタイムデータを受信していません.");
            // Without a converter the values cannot be matched to data slots, so the packet is
            // dropped.
            return;
      }

        // The graph period and visible range are read once here, before currentTime changes.
        long period = trendGraph.getPeriod();

        long visibleBegin = trendGraph.getVisibleBegin();
        long visiblePeriod = trendGraph.getCorrespondVisiblePeriod();

        // Kept so early returns can restore currentTime, and so the code below can tell whether
        // the previous update was visible.
        long lastCurrentTime = currentTime;
        currentTime = time.longValue();
        // Offset of the packet inside its period, measured from the server's start. Example: start
        // 1000, period 1000 and a packet at 5300 give a lag of 300 and a slot boundary of 5000.
        long tmpLag = (currentTime - bufferingStartTimeOnServer) % period;

        boolean missing = true;

        // First packet after a reset: the newest server slot is taken as the previous sample time.
        if (prevTime == -1) {
            prevTime = endOnServer;
            lastCurrentTime = endOnServer;
        }

        // The packet crossed into a new slot, because its boundary lies after the previous packet.
        // A later time inside the same slot is kept as the candidate previous value. A time not
        // after prevTime is ignored.
        if (prevTime < currentTime - tmpLag) {
            long nextPrevTime = currentTime;
            // This packet may serve the next slot too, so its values are kept to be read again.
            Vector values = new Vector();
            // Nested enumerations are flattened to their first element, and everything is copied
            // into a Vector. Two independent enumerations can then be drawn from it: one for this
            // slot and one kept for the next.
            while (bodyList.hasMoreElements()) {
                Object obj = bodyList.nextElement();
                values.addElement((obj instanceof Enumeration) ? ((Enumeration)obj).nextElement() : obj);
            }
            bodyList = values.elements();
            Enumeration nextPrevValueList = values.elements();

            // prevLag is how far the previous packet lies before the boundary. The closer of the
            // two packets is used if it lies within minPeriod / 2 (2500 ms by default). Example:
            // boundary 5000, previous packet at 4900 (prevLag 100), current packet at 5300 (tmpLag
            // 300). The previous packet's values fill the slot, and its lag is stored as -100.
            long prevLag = currentTime - tmpLag - prevTime;
            if (prevLag <= tmpLag) {
                if (prevLag <= minPeriod / 2) {
                    missing = false;

                    currentTime = currentTime - tmpLag;
                    tmpLag = -prevLag;
                    bodyList = prevValueList;
                }
            } else {
                // The current packet is closer, so its own values fill the slot at the boundary
                // with a positive lag.
                if (tmpLag <= minPeriod / 2) {
                    missing = false;

                    currentTime = currentTime - tmpLag;
                }
            }
            // If neither packet is close enough, the slot is still placed on its boundary, but it
            // is marked missing and no values are appended.
            if (missing) {
                currentTime = currentTime - tmpLag;
            }

            // The current packet becomes the previous candidate for the next boundary, whichever
            // packet filled this slot.
            prevTime = nextPrevTime;
            prevValueList = nextPrevValueList;
        } else if (prevTime < currentTime) {
            if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyRealTimeDataSet] 期待する時刻を超えていないので前値として保存します.");
            // Nothing is stored for display. The packet only replaces the candidate that a later
            // boundary may pick.
            prevTime = currentTime;
            prevValueList = bodyList;
            currentTime = lastCurrentTime;
            return;
        } else {
            if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyRealTimeDataSet] この時刻のデータはすでに存在します.");
            // The packet is not newer than the last one seen, so it is dropped and currentTime is
            // restored.
            currentTime = lastCurrentTime;
            return;
        }

        /* サーバの保存期間を更新するか判定する */
        boolean changePeriod = false;
        // Counts the slots from beginOnServer to this slot inclusive. Once that exceeds the
        // server's buffer size, the server is treated as dropping its oldest data, and
        // beginOnServer is moved further down. Example: bufferSize 100, period 1000, beginOnServer
        // 0 and currentTime 100000 give 101 > 100.
        if (bufferSize < (int)((currentTime - beginOnServer) / period + 1)) {
            if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyRealTimeDataSet] サーバの保存範囲を更新します.");
            changePeriod = true;
        } else {
            if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyRealTimeDataSet] サーバのバッファが一杯でないため保存開始時刻を変更しません");
        }
        if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyRealTimeDataSet] 時刻 : " + new Date(currentTime));
        
        
        if (missing == false) {
            if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyRealTimeDataSet] 正常なリアルタイムデータを受信しました.");

             int posit;
             if (head == 0 && tail == 0) {
                 posit = 0;
             } else {
                 posit = (int)((currentTime - bufferedTime[head]) / period);
             }
             
             // Values are read in tag order, one per tag. An element that is itself an enumeration
             // contributes its first element, and invalid values become null.
             Object[] val = new Object[realTimeTagNumber];
             for(int j = 0; j < realTimeTagNumber; j++){
                 Object obj = bodyList.nextElement();
                 if (obj instanceof Enumeration) {
                     GNPDataValue dv = (GNPDataValue)((Enumeration)obj).nextElement();
                     val[j] = checkValueAndStatus(dv.getValue(), dv.getStatus());
                 } else if (obj instanceof GNPDataValue) {
                     GNPDataValue dv = (GNPDataValue)obj;
                     val[j] = checkValueAndStatus(dv.getValue(), dv.getStatus());
                 }
             }

             // Each matched data object gets its new current value; objects without a converter
             // entry get null.
             for(int no = 0; no < maxElementNumber; no++){

                 if(converter[no] == -1 || missing) {
                     /* リアルタイムで更新されていないもの、ValueListに対応する値が存在しないものは、空にする */
                     if(trendDataObjects[no] != null){
                         trendDataObjects[no].setCurrentValue(null);
                     }
                 } else {
                     trendDataObjects[no].setCurrentValue(val[converter[no]]);
                 }
             }

             // The sample joins the history only if the previous update was on screen and the slot
             // lies exactly one period after the newest buffered sample. Otherwise only the
             // current values change.
             if(lastCurrentTime <= visibleBegin + visiblePeriod) {
                 //直前の更新は見える範囲内にあったかいないか
                 
                 if(currentTime - bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE] == period) {
                     /* タグに対応する値がないデータはすべて欠測扱いで、所持しない */
                     for(int no = 0; no < maxElementNumber; no++){
                         // Points without a matching tag get a null entry, so every data object
                         // grows by one in step with the ring.
                         if(converter[no] == -1){
                             if(trendDataObjects[no] != null){
                                 if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyRealTimeDataSet] 該当するデータがないので欠測として扱います. no:" + (no + 1));
                                 trendDataObjects[no].addBufferEnd( 1, new Object[] { null });
                             }
                         } else {
                             trendDataObjects[no].addBufferEnd( 1, new Object[] { val[converter[no]] });
                         }
                     }

                     // The timestamp is the slot boundary and timeLag keeps the actual offset, so
                     // getVisibleTime can place the point at the real sample time.
                     bufferedTime[tail] = currentTime;
                     timeLag[tail] = tmpLag;
                        
                     tail = (tail + 1) % BUFFER_SIZE;
                     // When the ring is full, head moves forward over the oldest slot, so head ==
                     // tail does not remain after an append.
                     if (head == tail) {
                         head = (head + 1) % BUFFER_SIZE;
                     }
                 } else {
                     if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyRealTimeDataSet] 保存データと連続ではありません");
                 }
             }
         } else {
             if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyRealTimeDataSet] 期待する時刻のデータがなかったので欠測として扱います.");
         }

         if (changePeriod) {
             // While the server window slides, its start moves by the time since the last slot.
             // Example: endOnServer 100000 and currentTime 101000 move beginOnServer forward by
             // 1000.
             beginOnServer = beginOnServer + (currentTime - endOnServer);
         }
         // Updated for missing slots too, so the next check sees the new end.
         endOnServer = currentTime;

         // The previous update was on screen, so the view follows live data. updating records this
         // for notifySelectTimeDataSet.
         if(lastCurrentTime <= visibleBegin + visiblePeriod) {
             //直前の更新は見える範囲内にあったかいないか
             updating = true;

             // The view ended exactly at the previous update, so it jumps forward by updateType *
             // visiblePeriod / verticalLineNumber past the new time. Example: updateType 1, a
             // visible period of 60000 and 6 lines give 10000 ms. The range begin shifts with the
             // server when its window slides.
             if (visibleBegin + visiblePeriod == lastCurrentTime) {
                 long begin = trendGraph.getAllBegin();
                 long end = trendGraph.getAllEnd();
                 long diffTime = (trendGraph.getUpdateType() * visiblePeriod)
                             / trendGraph.getVerticalLineNumber();
                 visibleEnd = currentTime + diffTime;
                 if (changePeriod) {
                     fireSelectDataChanged(visibleEnd - visiblePeriod,
                                           begin + (currentTime - lastCurrentTime),
                                           visibleEnd - visiblePeriod);
                 } else {
                     fireSelectDataChanged(visibleEnd - visiblePeriod,
                                           begin,
                                           visibleEnd - visiblePeriod);
                 }
             } else if (visibleBegin + visiblePeriod < currentTime) {
                 // The new time passed the view's end. visibleEnd is raised to at least
                 // currentTime, and the view is realigned to end there.
                 long begin = trendGraph.getAllBegin();
                 if (visibleEnd < currentTime) {
                     visibleEnd = currentTime;
                 }
                 if (changePeriod) {
                     fireSelectDataChanged(visibleEnd - visiblePeriod,
                                           begin + (currentTime - lastCurrentTime),
                                           visibleEnd - visiblePeriod);

                 } else {
                     fireSelectDataChanged(visibleEnd - visiblePeriod,
                                           begin,
                                           visibleEnd - visiblePeriod);
                 }
             } else {
                 // The new time still lies inside the view. Only the range is reported, with
                 // visibleEnd kept at least at currentTime.
                 long begin = trendGraph.getAllBegin();
                 if (visibleEnd < currentTime) {
                     visibleEnd = currentTime;
                 }
                 if (changePeriod) {
                     fireSelectDataChanged(begin
                                           + (currentTime - lastCurrentTime),
                                           visibleEnd - visiblePeriod);
                 } else {
                     fireSelectDataChanged(begin,
                                           visibleEnd - visiblePeriod);
                 }
             }
         } else {
             //直前に更新しているデータは、見える範囲外だった
             updating = false;

             // The previous update was off screen. updating is cleared and only the range is
             // reported, so a scrolled-back view is not moved.
             long begin = trendGraph.getAllBegin();
             if (visibleEnd < currentTime) {
                 visibleEnd = currentTime;
             }
             fireSelectDataChanged(changePeriod ? begin + (currentTime - lastCurrentTime) : begin,
                                   visibleEnd - visiblePeriod);
         }

         if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyRealTimeDataSet] リアルタイムデータ処理終了");
    }

    /**
     * ヒストリカルデータをセットする
     * 本メソッドは日時の整合性や、取得した値が収集周期で収集したものかのチェックをし、
     * 適切な値でなければモデルに保存しない。
     * @param time 時刻情報（周期情報含む）
     * @param startend 0なら開始時刻、それ以外なら終了時刻
     * @param etags データを要求した計測点の情報
     * @param evalueLists 複数の計測点の値
     */
    public void notifyHistoricalTimeDataSet(GNPDataTime time, int startend, Enumeration etags, Enumeration evalueLists) {
        // Cleared first, so even a reply rejected below lets isExistData send a new request.
        requestingHistorical = false;

        long period = trendGraph.getPeriod();

        if(Debug.session) DMsg.info(true, "<DTrendModel.notifyHistoricalTimeDataSet>");
        if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] ヒストリカルデータ処理開始");

        //チェック
        if ( ! checkPeriod(time) ) {
            // A reply whose period in time.aux differs from the graph period is discarded before
            // anything is stored.
            if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] 収集周期が不正です");
            return;
        }

        //順番とか考えず、とりあえず格納
        Vector tags = new Vector();
        // Tags are stored in the order received, and the i-th value list belongs to the i-th tag.
        while (etags.hasMoreElements()) {
            tags.addElement(etags.nextElement());
        }
        int tagNumber = tags.size();

        int dataNumber = 0;
        Object values[][] = null;

        Enumeration evalues;
        Vector vs;
        GNPDataValue value;

        // The array width comes from the first tag's sample count. Later lists are written into
        // rows of that width, so every list is expected to hold the same count.
        for (int i = 0; i < tagNumber; i++) {
            evalues = (Enumeration)evalueLists.nextElement();
            vs = new Vector();
            while (evalues.hasMoreElements()) {
                vs.addElement(evalues.nextElement());
            }
            if (i == 0) {
                dataNumber = vs.size();
                values = new Object[tagNumber][dataNumber];
            }
            for(int j = 0; j < vs.size(); j++) {
                value = (GNPDataValue)vs.elementAt(j);
                // Invalid samples become null and are stored as missing.
                values[i][j] = checkValueAndStatus(value.getValue(), value.getStatus());
            }

        }

        // Scratch row reused for every data object below.
        Object[] tmp = new Object[dataNumber];

        if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] タグ数:" + tagNumber + ", " + "データ数:" + dataNumber);

        long theTime = time.longValue();

        // Snaps the reply time to the nearest slot boundary: a lag above half a period rounds up
        // and becomes negative. Example: start 1000, period 1000 and time 5700 give a lag of 700,
        // then -300, so theTime becomes 6000.
        long tmpLag = (theTime - bufferingStartTimeOnServer) % period;
        if (tmpLag > period / 2) {
            tmpLag = tmpLag - period;
        }
        theTime -= tmpLag;

        // A nonzero startend makes theTime the newest sample. The copies below then read each
        // value row from its end, so those rows list the newest sample first.
        if (startend != 0) {
            if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] 終了時刻:" + theTime);
        } else {
            if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] 開始時刻:" + theTime);
        }

        int posit;
        if (head == 0 && tail == 0) {
            posit = 0;
        } else {
            posit = (int)((theTime - bufferedTime[head]) / period);
        }

        // beginPosit counts the samples skipped at the start of each row because they overlap the
        // ring. addEnd says whether the block goes after tail or before head.
        int beginPosit = 0;
        boolean addEnd = true;
        // An empty ring takes the whole block at the end.
        if(head == 0 && tail == 0) {
            addEnd = true;
        } else if ((startend == 0 && theTime < bufferedTime[head]) ||
                   (startend != 0 && theTime < bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE])) {
            // The block lies before the ring. Each test below counts the whole periods, cnt,
            // between the block's reference time and head. A block that just meets head is
            // accepted, overlap is trimmed, and a gap resets the ring and drops the block.
            addEnd = false;

            if (startend != 0) {
                float fval = (bufferedTime[head] - theTime) / period;
                int cnt = (int)fval;
                if (fval < cnt) {
                    cnt--;
                }

                // End-time block: cnt 1 means it ends one period before head. Example with head
                // 10000 and period 1000: theTime 9000 fits, 10000 gives cnt 0 and skips the newest
                // sample, and 7000 gives cnt 3 and resets.
                if (cnt < 1) {
                    if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] すでにバッファリングされたデータを含んでいます. " );
                    int diff = 1 - cnt;
                    dataNumber -= diff;
                    beginPosit = diff;
                } else if (1 < cnt) {
                    if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] バッファリングされたデータと連続ではありません. " + " time : " + new Date(theTime));
                    resetBuffer();
                    return;
                }
            } else {
                float fval = (bufferedTime[head] - theTime) / period;
                int cnt = (int)fval;
                if (fval < cnt) {
                    cnt--;
                }

                // Start-time block: it meets head when cnt equals its length. Example with head
                // 20000, theTime 9000 and period 1000: 11 samples fit exactly, 12 samples keep the
                // first 11, and 10 samples leave a gap and reset.
                if (cnt < dataNumber) {
                    if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] すでにバッファリングされたデータを含んでいます. " );
                    int diff = dataNumber - cnt;
                    dataNumber -= diff;
                } else if (cnt > dataNumber) {
                    if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] バッファリングされたデータと連続ではありません. " + " time : " + new Date(theTime));
                    resetBuffer();
                    return;
                }
            }
        } else if ((startend == 0 && theTime > bufferedTime[head]) ||
                   (startend != 0 && theTime > bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE])) {
            // The block lies after the ring. cnt counts the whole periods from the newest buffered
            // sample to theTime.
            addEnd = true;

            if (startend != 0) {
                float fval = (theTime - bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE]) / period;
                int cnt = (int)fval;
                if (fval < cnt) {
                    cnt--;
                }

                // End-time block: it meets tail when cnt equals its length. More samples than cnt
                // keep only the newest cnt, and fewer leave a gap and reset. Example: tail 50000,
                // theTime 53000 and 3 samples fit.
                if (dataNumber < cnt) {
                    if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] バッファリングされたデータと連続ではありません. " + " time : " + new Date(theTime));
                    resetBuffer();
                    return;
                } else if (cnt < dataNumber) {
                    if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] すでにバッファリングされたデータを含んでいます. " );
                    int diff = dataNumber - cnt;
                    dataNumber -= diff;
                    beginPosit = diff;
                }
            } else {
                float fval = (theTime - bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE]) / period;
                int cnt = (int)fval;
                if (fval < cnt) {
                    cnt--;
                }
                // Start-time block: cnt 1 means it starts one period after tail, and cnt below 1
                // skips the 1 - cnt overlapping leading samples. Example with tail 50000: theTime
                // 51000 fits, and 53000 gives cnt 3 and resets.
                if (1 < cnt) {
                    if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] バッファリングされたデータと連続ではありません. " + " time : " + new Date(theTime));
                    resetBuffer();
                    return;
                } else if (cnt < 1) {
                    if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] すでにバッファリングされたデータを含んでいます. " );
                    beginPosit = 1 - cnt;
                    dataNumber -= 1 - cnt;
                }
            }
        }

        GNPDataTag tag;
        // Each data object takes the row of its matching tag, reversed when theTime is the block's
        // end, and appends or prepends it. The first matching tag wins.
        for (int j = 0; j < maxElementNumber; j++) {
            if(trendDataObjects[j] != null) {
                boolean check = false;
                for(int m=0; m<tagNumber; m++) {
                    tag = (GNPDataTag)tags.elementAt(m);
                    if ( (tag.typeId == trendDataObjects[j].getTypeId()) && 
                            (tag.instId == trendDataObjects[j].getInstanceId()) && 
                            (tag.attrId == trendDataObjects[j].getAttrId()) ) {
                        check = true;
                        if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyHistoricalTimeDataSet] tag : " +  m + " , trendDataObjects : " + j);
                        if (addEnd) {
                            if (startend != 0) {
                                for (int no = 0; no < dataNumber; no++) {
                                    tmp[no] = values[m][dataNumber - no - 1];
                                }
                                trendDataObjects[j].addBufferEnd(dataNumber, tmp);
                            } else {
                                for (int no = 0; no < dataNumber; no++) {
                                    tmp[no] = values[m][no + beginPosit];
                                }
                                trendDataObjects[j].addBufferEnd(dataNumber, tmp);
                            }
                        } else {
                            if (startend != 0) {
                                for (int no = 0; no < dataNumber; no++) {
                                    tmp[no] = values[m][dataNumber - no - 1 + beginPosit];
                                }
                                trendDataObjects[j].addBufferBegin(dataNumber, tmp);
                            } else {
                                for (int no = 0; no < dataNumber; no++) {
                                    tmp[no] = values[m][no + beginPosit];
                                }
                                trendDataObjects[j].addBufferBegin(dataNumber, tmp);
                            }
                        }
                        break;
                    }
                }
                // No tag matched, so the same number of nulls is added to keep the object's buffer
                // aligned with the ring.
                if (!check) {
                    if(trendDataObjects[j] != null) {
                        if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyHistoricalDataSet] 該当するデータがないので欠測として扱います. no:" + (j + 1));
                        for (int no = 0; no < dataNumber; no++) {
                            tmp[no] = null;
                        }
                        if (addEnd) {
                            trendDataObjects[j].addBufferEnd(dataNumber, tmp);
                        } else {
                            trendDataObjects[j].addBufferBegin(dataNumber, tmp);
                        }
                    }
                }
            }
        }

        if (addEnd) {
            if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyHistoricalDataSet] add begin of buffer.");

            if (startend != 0) {
                for (int no = 0; no < dataNumber; no++) {
                    // Append with an end time: timestamps run oldest first up to theTime. Example:
                    // theTime 60000, 3 samples and period 1000 give 58000, 59000 and 60000.
                    bufferedTime[tail] = theTime - (dataNumber - no - 1) * period;
                    timeLag[tail] = tmpLag;
                        
                    tail = (tail + 1) % BUFFER_SIZE;
                    if (head == tail) {
                        head = (head + 1) % BUFFER_SIZE;
                    }
                }
            } else {
                if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyHistoricalDataSet] add normal sequence.");

                for (int no = 0; no < dataNumber; no++) {
                    // Append with a start time: overlapping leading samples are skipped via
                    // beginPosit. Example: theTime 50000, beginPosit 1 and 2 samples give 51000
                    // and 52000.
                    bufferedTime[tail] = theTime + (no + beginPosit) * period;
                    timeLag[tail] = tmpLag;
                        
                    tail = (tail + 1) % BUFFER_SIZE;
                    if (head == tail) {
                        head = (head + 1) % BUFFER_SIZE;
                    }
                }
            }
        } else {
            if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyHistoricalDataSet] add begin of buffer.");

            if (startend != 0) {
                for (int no = 0; no < dataNumber; no++) {
                    // Prepend: head steps back before each write. If it reaches tail, tail steps
                    // back too, dropping the newest slot so the ring keeps at most BUFFER_SIZE - 1
                    // samples.
                    head = (head - 1 + BUFFER_SIZE) % BUFFER_SIZE;
                    bufferedTime[head] = theTime - (no + beginPosit) * period;
                    timeLag[head] = tmpLag;

                    if (head == tail) {
                        tail = (tail - 1 + BUFFER_SIZE) % BUFFER_SIZE;
                    }
                }
            } else {
                if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyHistoricalDataSet] add normal sequence.");

                for (int no = 0; no < dataNumber; no++) {
                    head = (head - 1 + BUFFER_SIZE) % BUFFER_SIZE;
                    // A start-time prepend writes the newest sample first. Example: theTime 9000
                    // and 11 samples give 19000 down to 9000 as head moves back.
                    bufferedTime[head] = theTime + (dataNumber - no - 1) * period;
                    timeLag[head] = tmpLag;

                    if (head == tail) {
                        tail = (tail - 1 + BUFFER_SIZE) % BUFFER_SIZE;
                    }
                }
            }
        }

        if ((head != 0 || tail != 0) &&
            ((startend != 0 && endOnServer <= theTime) ||
             (startend == 0 && endOnServer <= theTime + (dataNumber - 1) * period))) {
            //ヒストリカルデータがリアルタイムデータより新しいデータを含むので、
            //currentTime、現在値を設定しなおす。
            if(Debug.trend) DMsg.warn(true, "[DTrendModel.notifyHistoricalDataSet] リアルタイムデータより新しいデータを含んでいます.");
            // The history reached or passed the last live time. The ring's newest timestamp
            // becomes endOnServer and currentTime, and each matched point's current value is read
            // back from the newest buffered slot.
            endOnServer = bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE];
            currentTime = endOnServer;
            for (int j = 0; j < maxElementNumber; j++) {
                if(trendDataObjects[j] != null) {
                    for(int m=0; m<tagNumber; m++) {
                        tag = (GNPDataTag)tags.elementAt(m);
                        if ( (tag.typeId == trendDataObjects[j].getTypeId()) && 
                                (tag.instId == trendDataObjects[j].getInstanceId()) && 
                                (tag.attrId == trendDataObjects[j].getAttrId()) ) {
                            // getValues takes an offset from head, as getCursorValue passes it.
                            Float fval = new Float(trendDataObjects[j].getValues((tail - 1 - head
                                            + BUFFER_SIZE) % BUFFER_SIZE, 1)[0]);
                            trendDataObjects[j].setCurrentValue(fval);
                        }
                    }
                    
                }
            }
        }
    }

    /**
     * 一覧の値をセットする
     */
    public void notifyDataSet() {
        if(Debug.trend) DMsg.info(true, "[DTrendModel.notifyDataSet]");
        if(Debug.session) DMsg.info(true, "<DTrendModel.notifyDataSet>");

        // Notifies every listener without a payload.
        fireModelChanged();
    }

    /**
     * 一覧の値を取得してfireModelChangedを呼び出す
     * @param v
     */
    public void notifyTableDataSet(Enumeration v) {
    if(Debug.session) DMsg.info(true, "<DTrendModel.notifyTableDataSet>");
    	if(Debug.trend) DMsg.warn(true, "[DTrendModel.notifyTableDataSet] データ一覧要取得.");
	    // Each element is passed on as a GNPDataValue, and the listener receives the string form
	    // of its value.
	    while(v.hasMoreElements()) {
	        fireModelChanged(v.nextElement());
	    }
	}

    private void fireModelChanged(Object o) {
    if(Debug.trend) DMsg.info(true,"fireModelChanged:"+((GNPDataValue)o).getValue().toString());
    TrendListener listener;
        // Every listener gets the value's toString. An element that is not a GNPDataValue throws
        // ClassCastException in this loop.
        for (int i = 0; i < listeners.size(); i++) {
            listener = (TrendListener)listeners.elementAt(i);
            listener.notifyModelChanged(((GNPDataValue)o).getValue().toString());
        }
    }

    /**
     * ユーザが受け取った値と，ステータスが正常であるかどうかを判定する．
     * @return 正常なときは値，正常でないときはnull
     */
    protected Object checkValueAndStatus(Object val, long stat) {
        boolean valChecked = true;

        // Only a value that is neither undefined nor void and whose status passes
        // DortavanEnv.checkStatus is returned; every other case yields null, which the buffers store
        // as a missing sample.
        if (val instanceof HGUndefData) {
            if(Debug.session) DMsg.info(true, "DTrendAgent setValue with undef value");
            valChecked = false;
        } else if (val == GNPDataValue.DATA_VOID) {
            if(Debug.session) DMsg.info(true, "DTrendAgent setValue with HGVoid value");
            valChecked = false;
        } else {
            //正常か、注意か、無効かを判定する
            if (DortavanEnv.checkStatus(stat)) {
                if(Debug.session) DMsg.info(true, "DTrendAgent setValue with normal status[" + (stat & 0x7fffffff) + "] value [" + val + "]");
                valChecked = true;
            } else {
               if(Debug.session) DMsg.info(true, "DTrendAgent setValue with abnormal status[" + (stat & 0x7fffffff) + "]");
               valChecked = false;
            }
        }

        if (valChecked) {
            return val;
        } else {
            return null;
        }
    }

    /**
     * 取得した日付情報と現在の周期を確認し、
     * 情報に問題がないか調べる
     *
     * @param time サーバから取得した時刻情報（周期情報含む）
     * @return 正常な情報ならtrue、そうでなければfalse
     */
    protected boolean checkPeriod(GNPDataTime time) {
        // auxのビット14以降に周期、ビット10～13に周期単位が入っている
        int skip = ((time.aux >> 14) & 0x0003ffff);
        // Example: a skip field of 5 with unit field 5 (UNIT_SECOND) gives 5000 ms below. Unit
        // codes 7 to 15 fall to the default case and are rejected.
        int unit = ((time.aux >> 10) & 0x0000000f);

        long period = trendGraph.getPeriod();

        int theSkip;
        switch (unit) {
        case UNIT_YEAR:
        	if(Debug.trend) DMsg.warn(true, "[DTrendModel.checkPeriod] 未実装な周期単位です (unit:" + unit + ")");
        	return false;
        case UNIT_MONTH:
        	if(Debug.trend) DMsg.warn(true, "[DTrendModel.checkPeriod] 未実装な周期単位です (unit:" + unit + ")");
        	return false;
        case UNIT_DAY:
        	theSkip = skip * 60 * 60 * 24 * 1000;
        	break;
        case UNIT_HOUR:
        	theSkip = skip * 60 * 60 * 1000;
        	break;
        case UNIT_MINUTE:
        	theSkip = skip * 60 * 1000;
        	break;
        case UNIT_SECOND:
        	theSkip = skip * 1000;
        	break;
        case UNIT_MILLISECOND:
        	theSkip = skip;
        	break;
        default:
        	if(Debug.trend) DMsg.warn(true, "[DTrendModel.checkPeriod] 不正な周期単位です (unit:" + unit + ")");
        	return false;
        }

        // The match is on milliseconds, so skip 1 with UNIT_MINUTE and skip 60 with UNIT_SECOND
        // both fit a graph period of 60000 ms.
        if (period == theSkip) {
            return true;
        } else {
        	if(Debug.trend) {
                DMsg.warn(true, "[DTrendModel.checkPeriod] 周期が不正です 周期単位 : " + unit + ", 設定周期 : " + period + ", 受信周期 : " + theSkip);
            }
            return false;
        }
    }

    private void fireModelChanged() {
    	TrendListener listener;

    	// The size is read once, so a listener added during the loop is not called this round.
    	int size = listeners.size();
    	
    	if(Debug.trend) {
            for(int i=0; i<maxElementNumber; i++){
            }
    	}

    	for (int i = 0; i < size; i++) {
    		listener = (TrendListener)listeners.elementAt(i);
    		listener.notifyModelChanged();
    	}
    }

    /**
     * 保持しているデータの時刻を更新する
     * @param start 開始時刻
     * @param end 終了時刻
     */
    protected void fireSelectDataChanged(long start, long end) {
    	TrendListener listener;

    	int size = listeners.size();
    	
    	if(Debug.trend) {
            for(int i=0; i<maxElementNumber; i++){
            }
    	}

    	for (int i = 0; i < size; i++) {
            listener = (TrendListener)listeners.elementAt(i);
            // Two-argument form: only the available range changes, and no visible begin is passed.
            listener.notifySelectDataChanged(start, end);
    	}
    }

    /**
     * 保持しているデータの時刻を更新する
     * @param visibleBegin 可視範囲の開始時刻
     * @param start 開始時刻
     * @param end 終了時刻
     */
    private void fireSelectDataChanged(long visibleBegin, long start, long end) {
    	TrendListener listener;

    	int size = listeners.size();

    	for (int i = 0; i < size; i++) {
	    	listener=(TrendListener)listeners.elementAt(i);
	    	// The three-argument form also passes a visible begin. It is used when the view is
	    	// meant to follow live data.
	    	listener.notifySelectDataChanged(visibleBegin, start, end);
    	}
    }

    public void sessionExcluded(){
    }
    public void sessionIncluded(){
    }
    public void sessionOpening(){
    }
    /**
     * Opening calls the empty notifyStartedSession. Close and hang run notifyClosedSession, and
     * the other callbacks here have empty bodies.
     */
    public void sessionOpened() {                    //セッションが開始されたとき
        notifyStartedSession();
    }
    public void sessionOpenRejected() {
    }
    public void sessionOpenTimeout() {               //セッションが開始できなかったとき（タイムアウト）
    }
    public void sessionClosing() {
    }
    public void sessionClosed() {                    //セッションが終了したとき
        notifyClosedSession();
    }
    public void sessionCloseRejected() {
    }                                                   
    public void sessionCloseTimeout() {              //セッションが終了できなかったとき（タイムアウト）
    }
    public void sessionHung() {                      //セッションが強制終了されたとき
        notifyClosedSession();
    }
    public void topicApplyRejected(Topic topic, Issue issue) {}
    public void topicApplyTimeout(Topic topic) {}

    /**
     * セッションが開始したときの処理（何もしない）
     */
    public void notifyStartedSession() {
    }

    /**
     * セッションが終了し、その後処理を行う
     */
    public void notifyClosedSession() {
        
        // Clearing the pending flag lets isExistData request again after reconnection. A null
        // converter makes live packets without tags be dropped until a tagged one arrives.
        requestingHistorical = false;
        converter = null;

        /*
         * Viewをロックする
         */
        TrendListener listener;
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            listener = (TrendListener)listeners.elementAt(i);
            // Listeners stay locked until notifySelectTimeDataSet receives valid time information
            // and unlocks them.
            listener.setComponentsLock(true);
        }
    }
    
    /**
     * TrendGraphを設定する
     * @param graph DTrendGraph
     */
    public void setTrendGraph(DTrendGraph graph) {
        // Most methods read the period and visible range from this graph, so it must be set before
        // any data or view query arrives.
        this.trendGraph = graph;
    }

    /**
     * 点群のデータがあるか
     * @param no dataObjectId
     * @return true あり
     *         false なし
     */
    public boolean isExistDataObject(int no) {
        // An index outside the array throws instead of returning false.
        if (trendDataObjects[no] == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 点群の現在の値を参照する
     * @param no dataObjectId
     * @return 現在の値
     */
    public float getCurrentValue(int no) {
        // There is no null check here, so call isExistDataObject first for an empty slot.
        return trendDataObjects[no].getCurrentValue();
    }

    /**
     * 点群の現在の欠測状態を参照する
     * @param no dataObjectId
     * @return 現在の欠測状態
     */
    public boolean getCurrentMissing(int no) {
        return trendDataObjects[no].getCurrentMissing();
    }

    /**
     * 点群のカーソル位置の値を参照する
     * @param no dataObjectId
     * @return カーソル時刻の値
     */
    public float getCursorValue(int no) {
        long period = trendGraph.getPeriod();

        long cursorTime = trendGraph.getCursorTime();
        if(Debug.trend) DMsg.info(true, "[DTrendModel.getCursorValue] cursorTime : " +  new Date(cursorTime));

        /* 保存期間外や現在時刻以降を参照していたら適切なデータがないということ */
        if ((head == 0 && tail == 0) ||
            cursorTime < bufferedTime[head] ||
            bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE] < cursorTime ||
            getCurrentTime() < cursorTime) {
            // Returns NaN for an empty ring, for a cursor outside the buffered span, or for a
            // cursor after the current time.
            return Float.NaN;
        }

        // The offset from head is truncated to whole periods, so a cursor between samples reads
        // the earlier one. Example: head 10000, period 1000 and cursor 13500 give offset 3, the
        // 13000 sample.
        float[] cursorValue = trendDataObjects[no].getValues((int)((cursorTime - bufferedTime[head]) / period), 1);
        return cursorValue[0];
    }

    /**
     * 点群のカーソル位置の欠測状態を参照する
     * @param no dataObjectId
     * @return カーソル時刻の欠測状態
     */
    public boolean getCursorMissing(int no) {
        long period = trendGraph.getPeriod();

        long cursorTime = trendGraph.getCursorTime();
        if(Debug.trend) DMsg.info(true, "[DTrendModel.getCursorMissing] cursorTime : " +  new Date(cursorTime));

        /* 保存期間外を参照していたら適切なデータがないということ */
        if ((head == 0 && tail == 0) ||
            cursorTime < bufferedTime[head] ||
            bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE] < cursorTime) {
            // Outside the buffered span counts as missing. Unlike getCursorValue, a cursor after
            // currentTime but within the ring is still looked up.
            return true;
        }

        boolean[] cursorMissings = trendDataObjects[no].getMissings((int)((cursorTime - bufferedTime[head]) / period), 1);
        return cursorMissings[0];
    }

    /**
     * 現在時刻を返す
     */
    public long getCurrentTime() {
        // Returns -1 only when no live time was set and the ring is empty.
        if (currentTime != -1) {
            return currentTime;
        } else if (head != tail) {
            return bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE];
        } else {
            return -1;
        }
    }

    /**
     * サーバの収集開始時刻を返す
     */
    public long getSelectBeginTimeOnServer() {
        return this.beginOnServer;
    }

    /**
     * サーバの収集終了時刻を返す
     */
    public long getSelectEndTimeOnServer() {
        return this.endOnServer;
    }

    /**
     * 可視範囲のデータの時間を返す
     * 前後に1周期ずつプラスして返す
     */
    public long[] getVisibleTime() {
        long period = trendGraph.getPeriod();

        // Adds one extra period on each side of the view, with the start clipped to the oldest
        // buffered sample.
        long visibleBegin = trendGraph.getVisibleBegin() - period;
        long visiblePeriod = trendGraph.getCorrespondVisiblePeriod() + 2 * period;

        if (visibleBegin < bufferedTime[head]) {
            visibleBegin = bufferedTime[head];
        }

        long[] times;

        if(Debug.trend) DMsg.info(true, "[DTrendModel.getVisibleTime] currentTime : " + new Date(currentTime));

        int begin;
        int count;
        
        // Read before the empty check, but used only when the ring holds data.
        long tailTime = bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE];
        if (head == 0 && tail == 0) {
            begin = 0;
            count = 0;
        } else if (visibleBegin <= tailTime &&
                   tailTime <= visibleBegin + visiblePeriod) {
            // If the newest sample falls inside the window, the count stops there; otherwise it
            // takes the window's full length. Example: period 1000, head 10000, tail 30000 and a
            // view of 15000 to 25000 widen to 14000..26000, giving begin 4 and count 13.
            begin = (int)((visibleBegin - bufferedTime[head]) / period);
            count = (int)((tailTime - visibleBegin) / period) + 1;
        } else {
            begin = (int)((visibleBegin - bufferedTime[head]) / period);
            count = (int)(visiblePeriod / period) + 1;
        }

        // A negative offset or count yields an empty array.
        if (begin < 0 || count < 0) {
            times = new long[0];
        } else {
            times = new long[count];
		
            for(int num = 0; num < count; num++){
                // Each point lies at its slot time plus the stored lag, so it is drawn at the
                // actual sample time rather than at the boundary.
                times[num] = visibleBegin + num * period + timeLag[(head + begin + num) % BUFFER_SIZE];
            }
            if(Debug.trend) DMsg.info(true, String.valueOf(count));
        }

        return times;
    }

    /**
     * 収集データを取得する
     * @param no 記号データの記号番号
     * @return 収集データ，NULLのときは適切なデータを所持していない
     */
    public float[] getVisibleValue(int no) {
        DTrendDataObject target;

        try {
            // An out-of-range index returns null rather than throwing.
            target = this.trendDataObjects[no];
        } catch (ArrayIndexOutOfBoundsException e) {
            if(Debug.trend) DMsg.warn(true, "[DTrendModel.getVisibleValue] 不正なインデックスの値を要求しました. no:" + no);
            return null;
        }

        if( target == null ) {
            return null;
        }

        long period = trendGraph.getPeriod();

        // Same window arithmetic as getVisibleTime, so the values line up with those timestamps
        // index for index.
        long visibleBegin = trendGraph.getVisibleBegin() - period;
        long visiblePeriod = trendGraph.getCorrespondVisiblePeriod() + 2 * period;
        long tailTime = bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE];

        if (visibleBegin < bufferedTime[head]) {
            visibleBegin = bufferedTime[head];
        }

        int begin;
        int count;
        
        if (head == 0 && tail == 0) {
            begin = 0;
            count = 0;
        } else if (visibleBegin <= tailTime &&
                   tailTime <= visibleBegin + visiblePeriod) {
            begin = (int)((visibleBegin - bufferedTime[head]) / period);
            count = (int)((tailTime - visibleBegin) / period) + 1;
        } else {
            begin = (int)((visibleBegin - bufferedTime[head]) / period);
            count = (int)(visiblePeriod / period) + 1;
        }
        if(Debug.trend) DMsg.info(true, "[DTrendModel.getVisibleValue] begin : " + begin);
        if(Debug.trend) DMsg.info(true, "[DTrendModel.getVisibleValue] count : " + count);

        
	// Unlike getVisibleTime, begin and count are passed on without a negative check.
	float[] vals = target.getValues(begin, count);
        return vals;
    }

    /**
     * 欠測状態を取得する
     * @param no 記号データの記号番号
     * @return 欠測状態，NULLのときは適切なデータを所持していない
     */
    public boolean[] getVisibleMissing(int no) {
        DTrendDataObject target;

        try {
            target = this.trendDataObjects[no];
        } catch (ArrayIndexOutOfBoundsException e) {
            if(Debug.trend) DMsg.warn(true, "[DTrendModel.getVisibleValue] 不正なインデックスの欠測状態を要求しました.");
            return null;
        }

        if( target == null ) {
            return null;
        }

        long period = trendGraph.getPeriod();

        // Same window as getVisibleTime and getVisibleValue, so the missing flags align with the
        // values and times.
        long visibleBegin = trendGraph.getVisibleBegin() - period;
        long visiblePeriod = trendGraph.getCorrespondVisiblePeriod() + 2 * period;
        long tailTime = bufferedTime[(tail - 1 + BUFFER_SIZE) % BUFFER_SIZE];

        if (visibleBegin < bufferedTime[head]) {
            visibleBegin = bufferedTime[head];
        }

        int begin;
        int count;
        
        if (head == 0 && tail == 0) {
            begin = 0;
            count = 0;
        } else if (visibleBegin <= tailTime &&
                   tailTime <= visibleBegin + visiblePeriod) {
            begin = (int)((visibleBegin - bufferedTime[head]) / period);
            count = (int)((tailTime - visibleBegin) / period) + 1;
        } else {
            begin = (int)((visibleBegin - bufferedTime[head]) / period);
            count = (int)(visiblePeriod / period) + 1;
        }
        if(Debug.trend) DMsg.info(true, "[DTrendModel.getVisibleMissing] begin : " + begin);
        if(Debug.trend) DMsg.info(true, "[DTrendModel.getVisibleMissing] count : " + count);

        boolean[] missings = target.getMissings(begin, count);
        return missings;
    }
}
