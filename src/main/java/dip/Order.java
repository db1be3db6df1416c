package dip;

/**
 This class contains all informations about a single order.
 */

public class Order {
    private String 		power;
    private String 		type;
    private String 		unit;
    private String[] 	src;
    /**
     * Set only by the cross-reference constructor. print and prettyToString dereference it
     * whenever type is "SUP".
     */
    private Order order; // cross-ref for complex orders like support
    private String[]    destination;
    private String      optional; // convoy route for CTO, convoyed army location for CVY
    private String[]    result;

    public Order (String owner, String order_type)
    {
        power	= owner;
        type	= order_type;
    }

    public Order (String owner, String order_type, String unit_type, String[] source)
    {
        power	= owner;
        type	= order_type;
        unit	= unit_type;
        src		= source;
    }

    public Order (String owner, String order_type, String unit_type, String[] source, String[] dest)
    {
        power 			= owner;
        type			= order_type;
        unit			= unit_type;
        src				= source;
        destination 	= dest;
    }

    public Order (Order cross_ref, String owner, String order_type, String unit_type, String[] source)
    {
        order	= cross_ref;
        power	= owner;
        type	= order_type;
        unit	= unit_type;
        src 	= source;
    }

    /**
     * Leaves unit null. The CTO and CVY forms below write the unit type literally instead.
     */
    public Order (String owner, String order_type, String[] source, String[] dest, String opt) {
        power 			= owner;
        type			= order_type;
        src				= source;
        destination 	= dest;
        optional		= opt;
    }

    /** setters / getters */
    public void setType(String x) { type = x; }
    public String getPower() {return power;}
    public void setDestination(String[] x) {destination = x;}
    public void setOptional(String x) {optional = x;}
    public String getOptional() {return optional;}
    public void setResult(String[] x) {
        result = x;
    }
    public String getType() {return type;}
    public String[] getDestination() {return destination;}
    public String getShortDestination() {
        return destination[0];
    }
    public String getShortLocation() { return src[0]; }
    public String[] getResult() {return result;}

    /**
     * Any call ends the program, including implicit string concatenation. Use prettyToString or
     * print instead.
     */
    public String toString() {
        System.out.println("[Order.toString()] default toString called instead of prettyToString()");
        System.out.println("[Order.toString()] "+power+" "+unit+" "+src[0]+" "+type);
        System.exit(1);
        return null;
    }

    public String print() {
        StringBuffer sb = new StringBuffer();
        sb.append("Order for "+power+" "+unit+" in "+src[0]+": \n");
        sb.append("  type: "+type+"\n");
        if (type.equals("SUP")) {
            sb.append("[ "+order.print());
            sb.append(" ]");
        }
        // Holds, builds, disbands and supports have no destination.
        if (destination != null) sb.append("  dest: "+destination[0]);
        return sb.toString();
    }

    /**
     * Returns the order as a token array. An unrecognised type returns the one-element default
     * array.
     */
    public String[] prettyToString() {
        String[] tokens = new String[1]; tokens[0]="";
        if (type.equals("HLD") || type.equals("DSB") || type.equals("BLD") || type.equals("REM")) {
            // "( BER ARM )"
            if (src.length != 1 && src[1] != null && !src[1].equals("")) {
                tokens = new String[]{"(", "(", power, unit, "(", src[0], src[1], ")", ")", type, ")"};
            } else {
                tokens = new String[]{"(", "(", power, unit, src[0], ")", type, ")"};
            }
        } else if (type.equals("MTO") || type.equals("RTO")) {
            // "(PRU ARM MTO TUS)"
            if (src.length != 1 && src[1] != null && !src[1].equals("")) {
                // The same rule applies to the destination, so four combinations of the two are
                // possible.
                if (destination.length != 1 && destination[1] != null && !destination[1].equals("")) {
                    // send F (spa sc) to (spa sc)
                    tokens = new String[]{"(", "(", power, unit, "(", src[0], src[1], ")", ")", type,
                    "(", destination[0], destination[1], ")", ")"};
                } else {
                    // ( ( TUR F BLA ) RTO ( RUM )) ?
                    tokens = new String[]{"(", "(", power, unit, "(", src[0], src[1], ")", ")", type, destination[0], ")"};
                }
            } else {
                if (destination.length != 1 && destination[1] != null && !destination[1].equals("")) {
                    // F BLA ... F (rum sc)
                    tokens = new String[]{"(", "(", power, unit, src[0], ")", type, "(", destination[0], destination[1], ")", ")"};
                } else {
                    // F BLA ... RUM
                    tokens = new String[]{"(", "(", power, unit, src[0], ")", type, destination[0], ")"};
                }
            }
        } else if (type.equals("WVE")) {
            // "((USA) WVE )
            tokens = new String[]{"(", power, type, ")"};
        } else if (type.equals("CTO")) {
            // "   ((( RUS F Bul ) CTO ( Pie VIA ( Bla Con Gre )))))) "
            tokens = new String[]{"(", "(", power, "AMY", src[0], ")", type, destination[0], "VIA", "(", optional, ")", ")"};
        } else if (type.equals("CVY")) {
            // ( ( TUR F AEG    ) CVY (     TUR A  Smy     ) CTO  Gre ) )
            tokens = new String[]{"(", "(", power, "FLT", src[0], ")", type, "(", power, "AMY", optional, ")", "CTO", destination[0], ")"};
        } else if (type.equals("SUP")) {
            // "(GER ARM SUP PRU)
            String[] supporter=null;
            if (src.length != 1 && src[1] != null && !src[1].equals("")) {
                supporter = new String[] {"(", "(", power, unit, "(", src[0], src[1], ")", ")", type };
            } else {
                supporter = new String[] {"(", "(", power, unit, src[0], ")", type };
            }
            String[] suborder;
            boolean via_convoy = false;
            // The supported order is rendered and trimmed, then reshaped to fit after the SUP
            // token.
            TokenMessage suborder_details = new TokenMessage(order.prettyToString());
            suborder_details.trim();
            System.out.println("Building SUP order for "+src[0]+" supporting: ["+order.getShortLocation()+" doing a "+order.getType()+"]");
            if (order.getType().equals("HLD")) {
                // keep only the unit details of the supported order
                suborder_details = suborder_details.getMessagePartAsTokenMessage(0);
                // For a supported hold, only the unit part is kept and its last token is dropped.
                suborder_details.removeLastString();
            } else if (order.getType().equals("MTO")) {
                // drop the coast bracket around the destination, keeping the province only
                if (suborder_details.getStringAt(suborder_details.getLength()-1).equals(")")) {
                    // Keeps the first n-4 tokens and appends the token at n-3, the province. For
                    // example, ten tokens ending in ( SPA SCS ) become seven ending in SPA.
                    String[] short_order = new String[suborder_details.getLength()-3];
                    String province = suborder_details.getStringAt(suborder_details.getLength()-3);
                    for (int i=0; i < short_order.length-1; i++) {
                        short_order[i] = suborder_details.getStringAt(i);
                    }
                    short_order[short_order.length-1] = province;
                    suborder_details = new TokenMessage(short_order);
                }
            } else if (order.getType().equals("CTO")) {
                // ( ( ENG   F                 MAO ) CTO SPA VIA ( LYO WES POR ) )
                // supported as a plain army move to the convoy destination
                suborder = new String[supporter.length+8];
                int i=0;
                for (i=0; i < supporter.length; i++) {
                    suborder[i] = supporter[i];
                }
                suborder[i++] = "(";
                suborder[i++] = order.getPower(); // ENG unit
                suborder[i++] = "AMY";
                suborder[i++] = order.getShortLocation(); // in MAO province
                suborder[i++] = ")"; // closing first (unit loc) bit
                suborder[i++] = "MTO"; // destination
                suborder[i++] = order.getShortDestination(); // spa/sc
                suborder[i++] = ")"; // end of MTO order
                tokens = suborder;
                via_convoy = true;
            }
            // The supporting unit's tokens, then the supported order, then one closing bracket:
            // supporter.length + prev.length + 1 tokens.
            if (!via_convoy) {
                String[] prev = suborder_details.getMessage();
                tokens = new String[supporter.length+1+prev.length];
                for (int j=0; j< tokens.length; j++) {
                    if (j<(supporter.length)) {
                        tokens[j]=supporter[j];
                    } else if (j==tokens.length-1) {
                        tokens[j]=")";
                    } else {
                        tokens[j]=prev[j-supporter.length];
                    }
                }
            }
            // for now, ( ( GER ARM SUP PRU ) )
        } else {
            // Logged only. The default array is returned.
            System.out.println("Order.toString() for invalid type: "+type);
        }
        return tokens;
    }
}
