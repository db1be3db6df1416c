/*
 * Keeps one power's supply centres, home centres and units in three vectors that Map fills while
 * reading the map and unit messages. Each vector starts as null; addSC, addHome and addUnit create
 * it on first use, while clearSCs and clearUnits replace it with an empty one. Unit lookups scan
 * the units vector in order and match on a unit's current or previous province name.
 */
package dip;

import java.util.Enumeration;
import java.util.Vector;

/**
 power stores all units for a certain player
 */

public class Power {
    private String name;
    private Vector scs;
    private Vector units;
    private Vector hscs;

    public Power(String name) {
        this.name = name;
    }

    public void updateFromNow() {
        return;
    }

    public void addHome(Province p) {
        if (hscs == null) {
            hscs = new Vector();
        }
        hscs.addElement(p);
    }

    public void setHomes(Vector set) {
        hscs = set;
    }

    public Vector getHomes() {
        return hscs;
    }

    public void clearSCs() { scs = new Vector();}
    public void clearUnits() {units = new Vector();}
    public String getName() {return name;}
    /**
     * Throws NullPointerException until a unit has been added or clearUnits has run, since units
     * stays null until then; getNbSCs behaves the same way for scs.
     */
    public int getNbUnits() {return units.size();}
    public int getNbUnits(String type) {
        int cnt=0;
        for (int i=0; i < getNbUnits(); i++) {
            if ((((Unit)units.elementAt(i)).getType()).equals(type)) {
                cnt++;
            }
        }
        return cnt;
    }
    public int getNbSCs() {return scs.size();}

    public void disbandUnit(String prov) {
        Enumeration e = units.elements();
        boolean found = false;
        // Removes only the first unit found at prov; setting found ends the loop right away, so
        // the enumeration is not read again after the vector changes.
        while (e.hasMoreElements() && !found) {
            Unit u = (Unit)e.nextElement();
            if (u.getShortLocation().equals(prov)) {
                units.removeElement(u);
                found=true;
            }
        }
    }

    public void addUnit(Unit u) {
        if (units == null) units = new Vector();
        units.add(u);
    }

    public Vector getUnits() {return units;}
    public Unit getUnit(String loc) {
        Unit res = null;
        Enumeration e = units.elements();
        // Returns the first unit whose current province matches, or null when none does.
        while (e.hasMoreElements() && res == null) {
            Unit u = (Unit)e.nextElement();
            if (u.getShortLocation().equals(loc)) {
                res = u;
            }
        }
        return res;
    }

    public Unit getUnitAtPrev(String loc) {
        Unit res = null;
        Enumeration e = units.elements();
        while (e.hasMoreElements() && res == null) {
            Unit u = (Unit)e.nextElement();
            String[] prev = u.getPreviousLocation();
            // Units with no previous location are skipped, so only units given one through
            // setPreviousLocation can match.
            if (prev != null && prev.length > 0 && prev[0] != null && prev[0].equals(loc)) {
                res = u;
            }
        }
        return res;
    }


    public Vector getSCs() {return scs;}
    public Vector getHSCs() {return hscs;}

    public void addSC(Province s) {
        if (scs == null) scs = new Vector();
        scs.add(s);
    }

}
