package dortavan.beans;

/*
 * Small fixed-size cache that maps key strings to DSheet instances.
 * Entries are overwritten in round-robin order once the cache is full.
 */
public class DGlobalSheetCasher {

    /**
     * Shared static cache, so all callers see the same entries. Nothing here is synchronized.
     */
    private static String[] keys = new String[5];
    private static DSheet[] values = new DSheet[5];

    private static int cashSize = 5;
    private static int endIndex = 0;
    
    public DGlobalSheetCasher(){
    }
    
    /**
     * A size of 0 or less keeps the old arrays but stores the new size. get then scans nothing,
     * and put throws once it reaches the end of the old arrays.
     */
    static public void setCashSize(int cashSize){
	DGlobalSheetCasher.cashSize = cashSize;
	if(cashSize > 0){
	    keys = new String[cashSize];
	    values = new DSheet[cashSize];
	}
	endIndex = 0;
    }
    
    static public int getCashSize(){
	return DGlobalSheetCasher.cashSize;
    }

    static public DSheet get(String key){
	for(int i = 0; i < cashSize; i++){
	    if(keys[i] != null){
		if(keys[i].equals(key)) return values[i];
	    }
	}
	return null;
    }

    /**
     * A key that is already cached gets the new sheet in its own slot, so each key occupies one
     * slot; any other key overwrites the slot at endIndex.
     */
    static public void put(String key, DSheet value){
	for(int i = 0; i < cashSize; i++){
	    if(keys[i] != null && keys[i].equals(key)){
		values[i] = value;
		return;
	    }
	}
	keys[endIndex] = key;
	values[endIndex] = value;
	endIndex++;
	if(endIndex == cashSize) endIndex = 0;
    }

    static public void clear() {
       endIndex = 0;
       keys = new String[cashSize];
       values = new DSheet[cashSize];
    }

    /**
     * Removes the key's slot and leaves endIndex unchanged.
     */
    static public void clear(String key){
       for(int i = 0; i < cashSize; i++){
          if(keys[i] != null){
             if(keys[i].equals(key)){
                keys[i] = null;
                values[i] = null;
                return;
             }
          }
       }
    }
}
