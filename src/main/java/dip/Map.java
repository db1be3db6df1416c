/*
 * Holds the game board as two static tables, provinces by name and powers by name, and builds them
 * from an MDF token message. set_map first creates the powers from part 0, then provinces from
 * part 1 (supply centres with their home owners, then non-centre provinces), then adjacencies from
 * part 2. Later ownership and unit messages update those same tables through update_ownership and
 * update_units, which need set_map to have created the powers first. Per-turn helpers walk every
 * province to clear units, orders or risk, and calculateRiskAs scores each province by the foreign
 * units that can reach it.
 */
package dip;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
This class contains the current map, and all the methods to manipulate it:
methods to initialize the different components, methods to get certain
provinces, powers, units etc...
*/
public class Map {

    private String season;
    private String year;
    private String name;
    private String our_power;
    /**
     * Static, so every Map instance shares this table; build_provinces replaces it with a fresh
     * Hashtable, so provinces from an earlier map are dropped.
     */
    public static Hashtable provinces; // the simplest way to call a province is with its *name*
    /**
     * Static and shared like provinces; build_powers always adds an extra UNO entry besides the
     * powers named in the MDF message.
     */
    public static Hashtable powers; // all powers, initialized at start of game

    /** setters */
    public void setOurPower(String s) {our_power = s;}

    public void set_units(String[] units) {
	   return;
    }

    /**
     * Only empties each province's unit slot; the Unit objects held in each Power's units vector
     * are not touched.
     */
    public void clearUnits() {
        Enumeration en = provinces.elements();
        while (en.hasMoreElements()) {
            ((Province)en.nextElement()).setUnit(null);
        }
    }

    // set risk
    public void calculateRiskAs(String owner) {
        // Risk ends up 1.0 when a unit not owned by owner sits in the province, otherwise threats
        // divided by army adjacencies, e.g. 2 reachable foreign units among 4 neighbours gives 2/4
        // = 0.5, and 0.0 with no threats.
        Enumeration e = provinces.elements();
        while (e.hasMoreElements()) {
            Province p = (Province)e.nextElement();
            int nb_threats = 0;
            int nb_supports = 0;

            // stop at the first province whose risk is already set
            if (p.getRisk() != 0.0f) return;
            // Only the army (AMY) adjacency list is used; each element is a String array whose
            // first entry is the neighbouring province name.
            Vector adjs = p.getAllAdjs("AMY", null);
            Enumeration others = adjs.elements();
            while (others.hasMoreElements()) {
                Province n = getProvince( ((String[])others.nextElement())[0] );
                Unit u = n.getUnit();
                if (u != null) {
                    if (!u.getOwner().equals(owner)) {
                        // A neighbouring unit counts only if its province says it can move into p;
                        // foreign units are added as threats and counted, own units are added as
                        // supports but not counted.
                        if (n.unitCanMoveTo(u, p.getName())) {
                            p.addThreat(u);
                            nb_threats++;
                        }
                    }
                    if (u.getOwner().equals(owner)) {
                        if (n.unitCanMoveTo(u, p.getName())) {
                            p.addSupport(u);
                        }
                    }
                }
            }
            Unit u = p.getUnit();
            // An occupying foreign unit overrides the threat ratio, whatever the neighbours hold.
            if (u != null && !u.getOwner().equals(owner)) {
                p.setRisk(1.0f);
            } else {
                if (nb_threats>0) {
                    // Both operands are cast to float so the division is not integer division,
                    // which would give 0 for any ratio below 1.
                    p.setRisk((float)nb_threats/(float)(adjs.size()));
                } else {
                    p.setRisk(0.0f);
                }
            }
        }
    }

    public void printProvincesInfo() {
        StringBuffer sb = new StringBuffer();
        Enumeration e = provinces.elements();
        while (e.hasMoreElements()) {
            Province p = (Province)e.nextElement();
            sb.append("\n"+p.toString());
        }
        System.out.println(sb.toString());
    }

    public void clearOrders() {
        Enumeration e = provinces.elements();
        while (e.hasMoreElements()) {
            Province p = (Province)e.nextElement();
            p.setOrder(null);
        }
    }

    public void clearCheckedAlready() {
        Enumeration e = provinces.elements();
        while (e.hasMoreElements()) {
            ((Province)e.nextElement()).setTacticalCheckedAlready(false);
        }
    }

    /**
     * Puts every province back to the 0.0 risk that calculateRiskAs treats as not yet computed,
     * and zeros its threat and support counts.
     */
    public void resetRisk() {
        Enumeration e = provinces.elements();
        while (e.hasMoreElements()) {
            Province p = (Province)e.nextElement();
            p.setRisk(0.0f);
            p.setThreats(0);
            p.setSupports(0);
        }
    }

    /** getters */
    public Province getProvince(String name) {
        // Returns null for a name that is not in the table.
        return (Province)provinces.get(name);
    }

    public void setSeason(String s) { season = s; }
    public void setYear(String s) { year = s; }
    public String getSeason() {return season;}
    public String getYear() {return year;}
    public Power getPower(String name) {
        return ((Power)powers.get(name));
    }
    public Hashtable getPowers() {
        return powers;
    }
    public int getNbPowers() {return powers.size();}
    /**
     * Throws NullPointerException for an unknown power name, and returns null for a power that has
     * never had a unit added; SCsOf behaves the same way for centres.
     */
    public Vector unitsOf(String name) {
        return ((Power)powers.get(name)).getUnits();
    }
    public Vector SCsOf(String name) {
        return ((Power)powers.get(name)).getSCs();
    }

    /** initialization methods at start of game */
    public void set_map(TokenMessage mdf_mess) {
        // Exactly three parts are required: powers, provinces, adjacencies; otherwise only a
        // message is printed and the tables are left as they were.
        if (mdf_mess.getType().equals("MDF") && mdf_mess.getMessagePartsCount() == 3) {
            // get powers
            build_powers( mdf_mess.getMessagePart(0) );
            // get provinces
            TokenMessage tm = mdf_mess.getMessagePartAsTokenMessage(1);
            // A trim error is printed but construction carries on with the message as it is.
            int err = tm.trim();
            if (err != TokenMessage.ADJUDICATOR_NO_ERROR) { System.out.println("[Map.set_map] error "+err+" trimming."); }
            // Must run before the adjacency step, since build_provinces replaces the province
            // table and would discard the adjacency data that create_adjacencies stores in each
            // Province.
            build_provinces( tm );
            // get adjacencies
            build_adjacencies( mdf_mess.getMessagePartAsTokenMessage( 2 ) );
        } else {
            System.out.println("Valid MDF message expected: received wrong "+mdf_mess.getType()+" instead.");
        }
    }

    private void build_adjacencies(TokenMessage tm) {
        int err = tm.trim();
        if (err != TokenMessage.ADJUDICATOR_NO_ERROR) { System.out.println("[Map.build_adjancencies] error "+err+" trimming."); }
        // Each part is one province's entry, as in the example below.
        for (int i=0; i < tm.getMessagePartsCount(); i++) {
            TokenMessage part = tm.getMessagePartAsTokenMessage(i);
            create_adjacencies(part);
            // example: ( ALB ( AMY ( ( SER GRE TRI 'STP/NC' 'STP/SC' ) ( TRI ADR ) ( AMY VEN ) ) ) ) ) ( APU ...
        }
    }

    private void create_adjacencies(TokenMessage tm) {
        int err = tm.trim();
        if (err != TokenMessage.ADJUDICATOR_NO_ERROR) { System.out.println("[Map.create_adjacencies] error at "+err+" trimming."); }
        // The first token is the province name; each sub-part is handed to the Province to parse
        // one unit type's adjacency list.
        String provname = tm.getStringAt(0);
        // ok, either province is already there from previous adjacency entries...
        Province newprov = (Province)provinces.get(provname);
        // A province named only in the adjacency section is created here with no owner or home
        // set.
        if (newprov == null) {
            // ... or it will be set here
            newprov = new Province(provname);
        }
        for (int i=0; i < tm.getMessagePartsCount(); i++) {
            newprov.create_adjacencies( tm.getMessagePartAsTokenMessage(i) );
        }
        // For an existing province this put just replaces the entry with the same object.
        provinces.put(provname, newprov);
    }

    private void build_provinces(TokenMessage tm) {
        provinces = new Hashtable();
        // Part 0 lists supply centres grouped by home power; part 1 lists non-centre provinces.
        TokenMessage scs = tm.getMessagePartAsTokenMessage(0);
        scs.trim();
        build_scs( scs );
        build_nscs( tm.getMessagePartAsTokenMessage(1) );
    }

    private void build_scs(TokenMessage sc_info) {
        for (int i=0; i < sc_info.getMessagePartsCount(); i++) {
            // Passing true makes each listed power the centre's home as well as its owner.
            update_ownership( sc_info.getMessagePartAsTokenMessage(i), true ); // home power
        }
    }

    private void build_nscs(TokenMessage nsc_info) {
        nsc_info.trim();
        Province temp;
        if (provinces == null) provinces = new Hashtable();
        String[] nscs = nsc_info.getMessage();
        for (int i=0; i < nscs.length; i++) {
            // A non-centre already in the table means the name was already listed, and the program
            // exits.
            temp = ((Province)provinces.get(nscs[i]));
            if (temp == null) {
                temp = new Province(nscs[i]);
                temp.setOwner("NNN");
                temp.setHome("NNN");
                provinces.put(temp.getName(), temp);
            } else {
                System.out.println("Hmm, province "+temp.getName()+" already created...");
                System.exit(1);
            }
        }
    }

    private void build_powers(String[] power_info) {
        powers = new Hashtable();
        for (int i=0; i < power_info.length; i++) {
            // Only tokens longer than two characters become powers, so a bracket token such as "("
            // (length 1) is skipped while "ENG" (length 3) is kept.
            if (power_info[i].length()>2) {
                powers.put(power_info[i], new Power(power_info[i]));
            }
        }
        powers.put("UNO", new Power("UNO"));
    }

    public void update_ownership(TokenMessage info) {
        update_ownership(info, false);
    }

    /**
     * set_homes is true only during map setup. It also trims the message and records home centres.
     */
    public void update_ownership(TokenMessage info, boolean set_homes) {
        // Only the set-up path trims here; the one-argument overload leaves trimming to its
        // caller.
        if (set_homes) {
            info.trim();
        }
        if (provinces == null) {
            provinces = new Hashtable();
        }
        String[] scs = info.getMessage();
        // For an SCO message the first token is SCO itself and each part is one owner's group;
        // otherwise token 0 is the owner and the remaining tokens are province names.
        String owner = scs[0]; // owner is first
        if (owner.equals("SCO")) {
            // ok, get all token messages in turn and run them through ourselves
            for (int i=0; i < info.getMessagePartsCount(); i++) {
                TokenMessage temp = info.getMessagePartAsTokenMessage(i);
                temp.trim();
                // Recurses once per owner group, passing set_homes on so every group is handled
                // like a single-owner message.
                update_ownership(temp, set_homes);
            }
        } else {
            for (int i=1; i < scs.length; i++) {
                Province temp = (Province)provinces.get(scs[i]);
                if (temp == null) {
                    // new province added
                    temp = new Province(scs[i]);
                }
                temp.setOwner(owner);
                if (set_homes) {
                    temp.setHome(owner);
                    getPower(owner).addHome(temp);
                }
                // Only new provinces are inserted, so an existing Province keeps its adjacencies
                // and unit.
                if (!provinces.containsKey(temp.getName())) {
                      provinces.put(temp.getName(), temp);
                }
                Power owner_power = (Power)powers.get(owner);
                // An owner missing from powers still gets its provinces' owner set, but the centre
                // is added to no power.
                if (owner_power == null) {
                    System.out.println("Power ["+owner+"] not in powers ??");
                    continue;
                }
                owner_power.addSC(temp);
            }
        }
    }

    // provinces are initialized + owners set
    // units & provinces scs update examples:
    // ( ENG FLT ( STP SC ) ) ( ( FRA RUS )
    // ( RUS ( WMS ) MRT )
    // can be 3 elements long if coast is involved as well
    public void update_units(TokenMessage info) {
        // Tokens are owner, unit type, then the location, which readLocationAt(2) reads as a
        // province name or a province and coast pair.
        info.trim();
        String[] units = info.getMessage();
        String owner = units[0];
        String type = units[1];
        String[] loc = info.readLocationAt(2);
        boolean is_disband = false;
        boolean is_retreat = false;
        // Retreat data is read only for our own power; other powers' dislodged units fall through
        // to normal placement below.
        if (info.contains("MRT") && owner.equals(our_power)) {
            // Takes the message part that follows the MRT token, which holds the list of retreat
            // destinations.
            TokenMessage retreat_locs = info.getMessagePartAsTokenMessage( info.indexOfMessagePart( info.indexOf("MRT")+1 ));
            retreat_locs.trim();
            // An empty retreat list marks the unit for disbanding; in both branches only the
            // previous location is stored and no province gets the unit.
            if (retreat_locs.getLength() == 0) {
                Unit temp = new Unit(type, owner);
                temp.mustDisband(true);
                temp.setPreviousLocation(loc);
                ((Power)powers.get(owner)).addUnit(temp);
                is_disband=true;
            } else {
                is_retreat=true;
                // create new unit
                Unit temp = new Unit(type, owner);
                temp.setRetreats(retreat_locs);
                temp.mustRetreat(true);
                temp.setPreviousLocation(loc);
                ((Power)powers.get(owner)).addUnit(temp);
            }
        }
        // A unit that is not dislodged gets its location, is added to its power, and becomes its
        // province's occupant.
        if (!is_disband && !is_retreat) {
            Unit temp = new Unit(type, owner);
            temp.setLocation(loc);
            ((Power)powers.get(owner)).addUnit(temp);
            // loc[0] is the province name even when a coast follows it, so coastal units are
            // stored on the plain province.
            Province pr = (Province)provinces.get(loc[0]);
            pr.setUnit(temp);
            provinces.put(pr.getName(), pr);
        }
    }

}
