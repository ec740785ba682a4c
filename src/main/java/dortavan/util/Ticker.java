/*
 * Static tick dispatcher. start builds a Ticker whose Timer listener calls tickables.tick. That
 * call advances the shared tick counter modulo cycle and calls tick on each registered Tickable
 * while holding LOCK. isDown reads the counter to report each counts index's current phase. stop
 * calls timer.stop, so start must come first. Restarting through start clears all registered
 * tickables.
 */
package dortavan.util;

import dortavan.beans.Dortavan;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

public class Ticker
{
    private static class Tickables extends Vector {
        void tick() {
            // A failing tickable prints its exception and the rest still run. ticking stays true
            // for the whole pass, so isTicking can report it to other threads.
            synchronized(LOCK) {
                if(cycle > 0)
                    tick = (tick + 1) % cycle;
                ticking = true;
                for(int i = 0; i < elementCount; i++) {
                    try {
                        ((Tickable)elementData[i]).tick();
                    }
                    catch(Exception ex) {
                        System.err.println("Exception occurred during distributing tick.");
                        ex.printStackTrace();
                    }
                }
                ticking = false;
            }
        }
    }
    
    private static final Tickables tickables = new Tickables();
    /**
     * Uses the AWT tree lock, so tick distribution and list changes serialize with AWT
     * component-tree work.
     */
    private static final Object LOCK = new Component(){}.getTreeLock();
    private static volatile int unit;
    private static volatile int[] counts;
    private static volatile int cycle;
    private static volatile int tick;
    private static volatile boolean ticking;
    private static volatile Ticker ticker;
    private static volatile Timer timer;    

    public static void start(int unit, int[] counts) {
        synchronized(LOCK) {
            if(ticker != null) {
                stop();
                ticker = null;
                timer = null;
            }
            ticker = new Ticker(unit, counts);
        }
    }
    
    public static void stop() {
        synchronized(LOCK) {
            tickables.removeAllElements();
            timer.stop();
        }
    }
    
    public static void addTickable(Tickable tickable) {
        synchronized(LOCK) {
            if(!tickables.contains(tickable))
                tickables.addElement(tickable);
        }
    }
    
    public static void removeTickable(Tickable tickable) {
        synchronized(LOCK) {
            tickables.removeElement(tickable);
        }
    }
    
    public static boolean isDown(int id) {
        // Tests whether tick / counts[id] is odd. With counts[id] = 3, ticks 0 to 2 give false and
        // ticks 3 to 5 give true. An out-of-range id, a non-positive count or null counts yields
        // true.
        return counts != null && counts.length > id && counts[id] > 0 ?
            (tick / counts[id] & 0x01) != 0 : true;
    }
    
    public static boolean isTicking() {
        return ticking;
    }
    
    private static int LCM(int[] values) {
        // Null or empty input gives 0, which makes cycle 0, so tick never advances.
        if(values == null || values.length == 0)
        return 0;
    
        int val = values[0];
        for(int i = values.length - 1; i > 0; i--)
            val = Dortavan.LCM(val, values[i]);
        return val;
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer(super.toString());
        sb.append("[unit=").append(unit).append(',');
        if(counts != null)
            for(int i = 0; i < counts.length; i++)
                sb.append(i).append('=').append(counts[i]).append(',');
        sb.append("cycle=").append(cycle).append(',')
            .append("tick=").append(tick).append(']');
        return String.valueOf(sb);
    }
    
    private Ticker(int unit, int[] counts) {
        this.unit = unit;
        this.counts = counts;
        // Doubling gives the counter room for both the even and the odd block that isDown reads,
        // provided the combined value is a multiple of every count.
        cycle = LCM(counts) * 2;
        timer = new Timer(unit, new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                tickables.tick();
            }
        });
        timer.start();
    }
}
