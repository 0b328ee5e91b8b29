/*
 * Holds the program's fixed settings as public static final fields and nothing else. These are
 * file system paths and file URLs, order codes with their display labels, action names, structure
 * point values, battle, trade and production factors, and integer indexes for unit types, weapons,
 * directions, sides and ship sections. Every field is a compile-time constant, so Java copies its
 * value into each class that reads it when that class is compiled. A changed value therefore only
 * reaches classes that are recompiled with it.
 */
package evr2;

public class EVRConstants
{
    //File locations
    public static final String APP_DIR = "c:/data/swsim/";
    public static final String APP_URL = "file:///c:/data/swsim/";
    public static final String SAVE_DIR = APP_DIR + "save/";
    public static final String SAVE_URL = APP_URL + "save/";
    public static final String DB_DIR = APP_DIR + "DBs/";
    public static final String DB_URL = APP_URL + "DBs/";
    public static final String AUDIO_DIR = APP_DIR + "content/audio/";
    public static final String AUDIO_URL = APP_URL + "content/audio/";
    public static final String GRAPHIC_DIR = APP_DIR + "content/graphics/";
    public static final String GRAPHIC_URL = APP_URL + "content/graphics/";
    
    public static final int MAX_LOYALTY = 100;
    public static final int SUPPORT_RANGE_MULTIPLIER = 40;
    
    // Special Options
    public static final String EVERYTHING = "complete";
    
    /**
     * LEADER_MULTIPLIER of 1.2 scales a value up by a fifth, so 50 becomes 60.
     * LEADER_LOYALTY_BONUS of 20 is likewise a fifth of MAX_LOYALTY's 100.
     */
    public static final double LEADER_MULTIPLIER = 1.2;
    public static final int LEADER_LOYALTY_BONUS = 20;
    public static final double LEADER_INITIATIVE_BONUS = .2;
    public static final double ATTACKER_INITIATIVE_BONUS = .2;
    
    
    // ----------------------------------------------
    // Major phases
    // ----------------------------------------------
    public static final String O_PLANET = "0";
    /**
     * Order codes are numeric strings running from "0" for O_PLANET to "19" for O_AUTOTRADE. Being
     * Strings, they must be compared with equals, because == only tests whether two references are
     * the same object.
     */
    public static final String O_PATROL = "1";
    public static final String O_HYPERSPACE = "2";
    public static final String O_BOMBARD = "3";
    public static final String O_GROUND_SUPPORT = "4";
    public static final String O_DESTROY_SHIPYARDS = "5";
    public static final String O_DESTROY_SHIELDS = "6";
    public static final String O_DESTROY_REFINERIES = "7";
    public static final String O_DESTROY_IONS = "8";
    public static final String O_DESTROY_DEPOT = "9";
    public static final String O_INTERDICTION = "10";
    public static final String O_ADRIFT1 = "11"; // gravity well drifting
    public static final String O_ADRIFT2 = "12"; // lost ships drifting
    public static final String O_HARVEST = "13";
    public static final String O_LOAD_SUPPLY = "14";
    public static final String O_UNLOAD_SUPPLY = "15";
    public static final String O_LOAD_TRADE = "16";
    public static final String O_UNLOAD_TRADE = "17";
    public static final String O_INCOMING = "18";
    public static final String O_AUTOTRADE = "19";
    
    /**
     * Display labels that match the codes above by name, O_PATROL_X for O_PATROL and so on. Adding
     * an order means adding both a code and a label to keep the pairs aligned.
     */
    public static final String O_PLANET_X = "Planet";
    public static final String O_PATROL_X = "Patrol";
    public static final String O_HYPERSPACE_X = "Hyperspace";
    public static final String O_BOMBARD_X = "Bombard";
    public static final String O_GROUND_SUPPORT_X = "Ground Support";
    public static final String O_DESTROY_SHIPYARDS_X = "Destroy Shipyards";
    public static final String O_DESTROY_SHIELDS_X = "Destroy Shields";
    public static final String O_DESTROY_REFINERIES_X = "Destroy Refineries";
    public static final String O_DESTROY_IONS_X = "Destroy Ion Cannons";
    public static final String O_DESTROY_DEPOT_X = "Destroy Supply Depot";
    public static final String O_INTERDICTION_X = "Interdiction";
    public static final String O_ADRIFT1_X = "Adrift1"; // gravity well drifting
    public static final String O_ADRIFT2_X = "Adrift2"; // lost ships drifting
    public static final String O_HARVEST_X = "Harvest";
    public static final String O_LOAD_SUPPLY_X = "Load Supply";
    public static final String O_UNLOAD_SUPPLY_X = "Unload Supply";
    public static final String O_LOAD_TRADE_X = "Load Trade";
    public static final String O_UNLOAD_TRADE_X = "Unload Trade";
    public static final String O_INCOMING_X = "Incoming";
    public static final String O_AUTOTRADE_X = "AutoTrade";
    
    // ----------------------------------------------
    // Actions
    // ----------------------------------------------
    public static final String A_ARMY_BATTLE = "Army Battle";
    /**
     * Action names are readable text rather than numeric codes, so any match against them is case-
     * and space-sensitive, e.g. "Ship Kill" differs from "ship kill".
     */
    public static final String A_PROBE_KILL = "Probe Kill";
    public static final String A_SHIP_KILL = "Ship Kill";
    public static final String A_SHPYD_ATK = "Shipyard Attack";
    public static final String A_PSHLD_ATK = "Shield Attack";
    public static final String A_RFNRY_ATK = "Refinery Attack";
    public static final String A_ION_ATK = "Ion Attack";
    public static final String A_FIRE_ION = "Fire Ion";
    public static final String A_FIRE_LONG_ION = "Fire Long-Range Ion";
    public static final String A_DEPOT_ATK = "Depot Attack";
    public static final String A_BOMBARD = "Bombard w/ Troops";
    public static final String A_BOMBARD_WO = "Bombard w/o Troops";
    public static final String A_STRAFE_DUG = "Strafe Dug-In Troops";
    public static final String A_STRAFE_NO_DUG = "Strafe Troops";
    public static final String A_BUILD_ASTEROID_MISSION = "Build Asteroid Mission";
    public static final String A_BUILD_MISSION = "Build Mission";
    public static final String A_DO_LOSSES = "Do Losses";
    public static final String A_INITIATIVE = "Calculate Initiative";
    public static final String A_PLUNDER = "Plunder Ships";
    // Decisions
    public static final String A_CHANGE_OPINION = "Change Opinion";
    public static final String A_CHANGE_POLITICS = "Change Politics";
    
    // ----------------------------------------------
    // Autotrade Sub-orders
    // ----------------------------------------------
    public static final String AUTOTRADE_TRAVEL = "Travel";
    /**
     * Sub-order names kept apart from the numeric order codes. Like the other String constants,
     * they need equals for comparison.
     */
    public static final String AUTOTRADE_LOAD = "Load";
    public static final String AUTOTRADE_UNLOAD = "Unload";
    
    // ----------------------------------------------
    // Points for each type of structure
    // ----------------------------------------------
    public static final int PTS_TO_KILL_SHPYD = 600;
    /**
     * Point totals per structure type. The shield generator's 1000 is the highest and the
     * refinery's 400 the lowest, while shipyards and supply depots share 600.
     */
    public static final int PTS_TO_KILL_PSHLD = 1000;
    public static final int PTS_TO_KILL_RFNRY = 400;
    public static final int PTS_TO_KILL_ION = 800;
    public static final int PTS_TO_KILL_DEPOT = 600;
    
    // ----------------------------------------------
    // Battle modifiers
    // ----------------------------------------------
    public static final double GRAV_PROBABILITY = 0.80;
    /**
     * Probabilities are fractions between 0 and 1, so 0.90 means nine in ten and
     * GRAV_PROBABILITY's 0.80 means eight in ten.
     */
    public static final double ION_HIT_PROBABILITY = 0.90; // probability that ion cannon hits its target
    public static final int ION_DAMAGE_LENGTH = 2000; // turn length for ion damage
    /**
     * Flak factors are very small scales, from FLAK_FACTOR's 0.000001 up to 0.001 for shields and
     * ion cannons. 0.001 is a thousand times FLAK_FACTOR, and SHPYD_FLAK_FACTOR's 0.0005 sits
     * halfway to it.
     */
    public static final double FLAK_FACTOR = .000001;
    public static final double RFNRY_FLAK_FACTOR = .0001;
    public static final double PSHLD_FLAK_FACTOR = .001;
    public static final double SHPYD_FLAK_FACTOR = .0005;
    public static final double ION_FLAK_FACTOR = .001;
    public static final double DEPOT_FLAK_FACTOR = .0001;
    public static final double CRAFT_SUPPLY_RATE = 0.1;
    public static final int SHIP_LENGTH_SUPPLY_FACTOR = 750;

    // ----------------------------------------------
    // Production and Trade normalizers
    // ----------------------------------------------
    public static final int PLNT_PROD_CAPACITY = 10;
    /**
     * SHPYD_PROD_CAPACITY's 100 is ten times PLNT_PROD_CAPACITY and twice FORT_PROD_CAPACITY.
     */
    public static final int SHPYD_PROD_CAPACITY = 100;
    public static final int FORT_PROD_CAPACITY = 50;
    public static final int SHPYD_RATIO = 5;
    public static final int PLNT_TRADE_CAPACITY = 10;
    public static final int RFNRY_TRADE_CAPACITY = 10;
    /**
     * The fort, GOLN and EMPR trade capacities are zero, so any product formed with them is also
     * zero.
     */
    public static final int FORT_TRADE_CAPACITY = 0;
    public static final int GOLN_TRADE_CAPACITY = 0;
    public static final int EMPR_TRADE_CAPACITY = 0;
    public static final double IN_FACTION_TRADE_PERCENT = 0.5;	// factions only trade 50%
    /**
     * RECEIVER_TRADE_PERCENT and CLIENT_TRADE_PERCENT add up to exactly 1.0, so an amount of 100
     * splits into 30 and 70. Changing one without the other changes the total that the two shares
     * cover.
     */
    public static final double RECEIVER_TRADE_PERCENT = 0.3; // recipient gets 30%
    public static final double CLIENT_TRADE_PERCENT = 0.7; // sender gets 70%
    /**
     * SCUTTLE_PERCENT and KILL_PERCENT also sum to 1.0, as 0.75 plus 0.25. PLUNDER_PERCENT and
     * IN_FACTION_TRADE_PERCENT each take half.
     */
    public static final double SCUTTLE_PERCENT = 0.75;
    public static final double KILL_PERCENT = 0.25;
    public static final double PLUNDER_PERCENT = 0.5;
    public static final double DETECTION_THRESHOLD = 0.25;

    // ----------------------------------------------
    // Structural special location values
    // ----------------------------------------------
    public static final int PLANETARY_VICTORY_PTS = 10;
    /**
     * Victory points per structure. Planets and refineries are worth 10, forts 5, and the GOLN and
     * EMPR entries nothing.
     */
    public static final int FORT_VICTORY_PTS = 5;
    public static final int GOLN_VICTORY_PTS = 0;
    public static final int EMPR_VICTORY_PTS = 0;
    public static final int RFNRY_VICTORY_PTS = 10;
    public static final int FORT_MAX_BUILD_LEVEL = 10;
    public static final int PSHLD_SHIELD_PTS = 200;

    // ----------------------------------------------
    // Values for orbit relations
    // ----------------------------------------------
    public static final String REL_NONE = "None";
    /**
     * Relation values are the literal strings "None", "NAP" and "Ally". Matching against them must
     * use equals and the exact spelling.
     */
    public static final String REL_NAP = "NAP";
    public static final String REL_ALLY = "Ally";

    // ----------------------------------------------
    // Garrison amounts of new worlds
    // ----------------------------------------------
    public static final int GARRISON_AMT = 10000;
    public static final double OPINION_PER_TURN = 0.1;
    
    
    // ----------------------------------------------
    // Unit types (ground units)
    // ----------------------------------------------
    public static final int UG_TYPE_PLANET = 0;
    /**
     * Ground unit types are consecutive integers from 0 to 6, so they fit as indexes into a
     * seven-slot array.
     */
    public static final int UG_TYPE_BASE = 1;
    public static final int UG_TYPE_CP = 2;
    public static final int UG_TYPE_TF = 3;
    public static final int UG_TYPE_FG = 4;
    public static final int UG_TYPE_DEFAULT = 5;
    public static final int UG_TYPE_ARMY = 6;
    
    // ----------------------------------------------
    // Ship Weapon Types
    // ----------------------------------------------
    public static final int NUM_SHIP_WEPN_TYPES = 5;
    /**
     * Ship weapon indexes run from 0 to 4. NUM_SHIP_WEPN_TYPES, at 5, is one past the last index
     * and so fits as an array length or loop bound.
     */
    public static final int TL = 0;
    public static final int LC = 1;
    public static final int ION = 2;
    public static final int MSL = 3;
    public static final int TORP = 4;
    
    // ----------------------------------------------
    // All Weapon Types
    // ----------------------------------------------
    public static final int NUM_ALL_WEPN_TYPES = 7;
    /**
     * ROCKET and BOMB continue the ship weapon indexes at 5 and 6, making seven in all as
     * NUM_ALL_WEPN_TYPES counts. The ship types remain the first five of these.
     */
    public static final int ROCKET = 5;
    public static final int BOMB = 6;
    
    // ----------------------------------------------
    // Payload Types
    // ----------------------------------------------
    public static final int NUM_PAYLOAD_TYPES = 4;
    
    // ----------------------------------------------
    // Compass directions
    // ----------------------------------------------
    public static final int NORTH = 0;
    /**
     * The eight compass indexes run clockwise from NORTH at 0 to NW at 7. Opposite directions
     * therefore differ by 4, e.g. EAST 2 and WEST 6.
     */
    public static final int NE = 1;
    public static final int EAST = 2;
    public static final int SE = 3;
    public static final int SOUTH = 4;
    public static final int SW = 5;
    public static final int WEST = 6;
    public static final int NW = 7;
    public static final int GRID_INCREMENT = 4;
    
    // ----------------------------------------------
    // Ship Affiliations
    // ----------------------------------------------
    public static final int REPUBLIC = 0;
    public static final int IMPERIAL = 1;
    public static final int INDEPENDANT = 2;
    
    // ----------------------------------------------
    // Ship Sections
    // ----------------------------------------------
    public static final int FORE = 0;
    /**
     * Ship section indexes run from 0 to 3, fore and aft first, then port and starboard.
     */
    public static final int AFT = 1;
    public static final int PORT = 2;
    public static final int STBD = 3;
    
    // ----------------------------------------------
    // Weapon Damage Multipliers
    // ----------------------------------------------
    public static final int TL_DAMAGE = 7;
    /**
     * One damage multiplier per weapon, in the same order as the weapon indexes. They range from
     * LC_DAMAGE at 3 up to BOMB_DAMAGE at 60, and TORP_DAMAGE's 12 is the highest for ship
     * weapons.
     */
    public static final int LC_DAMAGE = 3;
    public static final int ION_DAMAGE = 2;
    public static final int MSL_DAMAGE = 5;
    public static final int TORP_DAMAGE = 12;
    public static final int ROCKET_DAMAGE = 25;
    public static final int BOMB_DAMAGE = 60;
    
    // ----------------------------------------------
    // Weapon Accuracy
    // Higher values are more accurate
    // ----------------------------------------------
    public static final int TL_ACCURACY = 100;
    /**
     * Accuracy is equal at 100 for the three beam weapons. It falls by 10 per step for payload
     * weapons, from missiles at 90 to bombs at 60.
     */
    public static final int LC_ACCURACY = 100;
    public static final int ION_ACCURACY = 100;
    public static final int MSL_ACCURACY = 90;
    public static final int TORP_ACCURACY = 80;
    public static final int ROCKET_ACCURACY = 70;
    public static final int BOMB_ACCURACY = 60;
    
    // ----------------------------------------------
    // Payload Agility
    // Higher values are more agile
    // ----------------------------------------------
    public static final int MSL_AGILITY = 100;
    /**
     * Agility falls by 20 per step from missiles at 100 to bombs at 40, in the same order as the
     * payload indexes.
     */
    public static final int TORP_AGILITY = 80;
    public static final int ROCKET_AGILITY = 60;
    public static final int BOMB_AGILITY = 40;
    
    // ----------------------------------------------
    // Weapon Range
    // ----------------------------------------------
    public static final int TL_RANGE = 3000;
    /**
     * Beam weapons have the shorter ranges, from 1500 to 3000. Payload weapons reach 4000 to 8000,
     * with torpedoes the farthest.
     */
    public static final int LC_RANGE = 2000;
    public static final int ION_RANGE = 1500;
    public static final int MSL_RANGE = 5000;
    public static final int TORP_RANGE = 8000;
    public static final int ROCKET_RANGE = 6000;
    public static final int BOMB_RANGE = 4000;
    
    // ----------------------------------------------
    // Payload Speeds
    // ----------------------------------------------
    public static final int MSL_SPEED = 400;
    /**
     * Missiles are the fastest payload at 400, over six times BOMB_SPEED's 60.
     */
    public static final int TORP_SPEED = 150;
    public static final int ROCKET_SPEED = 100;
    public static final int BOMB_SPEED = 60;
    
    // ----------------------------------------------
    // Payload Weapon Types
    // ----------------------------------------------
    public static final String MSL_TYPE = "MSL";
    /**
     * Payload type names are the upper-case short forms that the constant names use, e.g. "TORP"
     * for TORP_TYPE.
     */
    public static final String TORP_TYPE = "TORP";
    public static final String ROCKET_TYPE = "ROCKET";
    public static final String BOMB_TYPE = "BOMB";
    /**
     * The tractor index 7 follows BOMB at 6 and equals NUM_ALL_WEPN_TYPES, so it lies outside the
     * 0 to 6 range that count covers.
     */
    public static final int TRACTOR = 7;
    
    // ----------------------------------------------
    // Tractor Beam Characteristics
    // ----------------------------------------------
    public static final int TRACTOR_DAMAGE = 0;
    public static final int TRACTOR_ACCURACY = 80;
    /**
     * Tractor range 500 is the shortest range listed, a third of ION_RANGE's 1500. TRACTOR_DAMAGE
     * of 0 makes any product with it zero.
     */
    public static final int TRACTOR_RANGE = 500;
    
    // ----------------------------------------------
    // Army types
    // ----------------------------------------------
    public static final int FRIENDLY_ARMY = 0;
    public static final int ENEMY_ARMY = 1;
    
    // ----------------------------------------------
    // Permanent Fleet Flag
    // ----------------------------------------------
    public static final String PERMANENT_FLAG = "PERM:";
}
