/*
 * Stores the plugin's players, shop blocks and money balances in a SQLite file in the plugin data
 * folder. Every query opens its own connection through connect(), runs one prepared statement and
 * closes it, so no state is shared between calls. SQL errors are printed and swallowed, and
 * callers get a default instead (0, an empty string, an empty list or false). createTables must
 * have run before any other method, since none of them create tables. A shop takes two writes:
 * setupShop inserts the row for an owner, world and block position, then createShop fills in its
 * item, amount and money by matching those same keys.
 */
package com.zalvanex.simplyshops.api;

import com.zalvanex.simplyshops.Main;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.bukkit.inventory.ItemStack;

/**
 * Holds no fields, so any number of instances act on the same database file.
 */
public class SQLite {

    /** **********************************
     *                SQLITE
     ********************************** **/

    private Connection connect() {
        // The file lives in the plugin's data folder; if createNewFile fails the error is only
        // logged and the driver still gets the path below.
        File dbFile = new File(Main.plugin.getDataFolder(), "simplyshops.db");
        if (!dbFile.exists()) {
            try {
                dbFile.createNewFile();
            } catch (IOException ioe) {
                Main.plugin.getLogger().log(Level.SEVERE, "File write error: simplyshops.db");
            }
        }

        // Concatenating the File uses its path string, giving a JDBC URL of the form
        // jdbc:sqlite:<data folder>/simplyshops.db.
        String url = "jdbc:sqlite:" + dbFile;
        // Stays null when the driver throws, and that null is what the caller receives.
        Connection conn = null;
        try {
            conn = DriverManager.getConnection(url);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return conn;
    }

    /**
     * Every statement uses CREATE TABLE IF NOT EXISTS, so calling this on each start leaves
     * existing tables and their rows as they are.
     */
    public void createTables() {
        try {
            Connection conn = this.connect();
            /**
             * [users]
             * - id = ( INTEGER, primary key, auto increment )
             * - uuid = player unique id ( VARCHAR(64), not null )
             * - username = players username ( VARCHAR(32), not null )
             */

            Statement stmt = conn.createStatement();
            String userSQL = "CREATE TABLE IF NOT EXISTS users ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "uuid VARCHAR(64) NOT NULL, "
                    + "username VARCHAR(32) NOT NULL)";
            stmt.executeUpdate(userSQL);

            /**
             * [economy]
             * - id = ( INTEGER, primary key, auto increment )
             * - uuid = player unique id ( VARCHAR(64), not null )
             * - world = world name, empty for the global balance ( VARCHAR(128), default: '' )
             * - balance = players money balance ( REAL, default: 0 )
             */
            String economySQL = "CREATE TABLE IF NOT EXISTS economy ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "uuid VARCHAR(64) NOT NULL, "
                    + "world VARCHAR(128) DEFAULT '', "
                    + "balance REAL DEFAULT 0)";
            stmt.executeUpdate(economySQL);

            /**
             * [shops]
             * - id = ( INTEGER, primary key, auto increment )
             * - uuid = player unique id ( VARCHAR(64), not null )
             * - world = world name ( VARCHAR(64), not null )
             * - locx = x location of shop block ( INT(11), not null )
             * - locy = y location of shop block ( INT(11), not null )
             * - locz = z location of shop block ( INT(11), not null )
             * - type = shop type ( VARCHAR(4), not null )
             * - admin = admin or player shop ( BOOLEAN, not null )
             * - item = serialized item as JSON ( TEXT )
             * - amount = ( TINYINT(2), default: 1 )
             * - money = ( REAL, default: 0 )
             */
            String shopSQL = "CREATE TABLE IF NOT EXISTS shops ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "uuid VARCHAR(64) NOT NULL, "
                    + "world VARCHAR(64) NOT NULL, "
                    + "locx INT(11) NOT NULL, "
                    + "locy INT(11) NOT NULL, "
                    + "locz INT(11) NOT NULL, "
                    + "type VARCHAR(4) NOT NULL, "
                    + "admin BOOLEAN NOT NULL, "
                    + "item TEXT, "
                    + "amount TINYINT(2) DEFAULT 1, "
                    + "money REAL DEFAULT 0)";
            stmt.executeUpdate(shopSQL);

            stmt.close();
            conn.close();
        } catch (SQLException e) {
            // SQL errors are logged through the plugin logger with their message; any other
            // exception from the block is printed by the next catch.
            Main.plugin.getLogger().log(Level.SEVERE, "SQLite exception on initialize: " + e.getMessage(), e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** **********************************
     *              USERS
     ********************************** **/

    public void updatePlayerData(String playerUUID, String username) {
        // Check for existing entry..
        String sqlRowId = "SELECT id FROM users WHERE uuid = ?";
        // AUTOINCREMENT ids start at 1, so 0 means no row was found; a failed lookup also leaves 0
        // and leads to an insert.
        int rowId = 0;

        try (Connection conn = this.connect();
                PreparedStatement pstmt = conn.prepareStatement(sqlRowId)) {
            pstmt.setString(1, playerUUID);
            // The result set is closed together with its statement when the try block ends.
            ResultSet rs = pstmt.executeQuery();
            // When several rows share the uuid, the loop keeps the id of the last one; the UPDATE
            // below then renames all of them.
            while (rs.next()) {
                rowId = rs.getInt("id");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // If not existing create new.
        if (rowId > 0) {
            String userSQL = "UPDATE users SET username = ? WHERE uuid = ?";

            try (Connection conn = this.connect();
                    PreparedStatement pstmt = conn.prepareStatement(userSQL)) {
                pstmt.setString(1, username);
                pstmt.setString(2, playerUUID);
                pstmt.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            String userSQL = "INSERT INTO users (uuid, username) VALUES (?, ?)";

            try (Connection conn = this.connect();
                    PreparedStatement pstmt = conn.prepareStatement(userSQL)) {
                pstmt.setString(1, playerUUID);
                pstmt.setString(2, username);
                pstmt.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Returns one username per users row with this uuid, in the order the rows come back; the list
     * is empty when there is none or on error.
     */
    public List getPlayerData(String playerUUID) {
        List playerInfo = new ArrayList();
        String shopSQL = "SELECT * FROM users WHERE uuid = ?";

        try (Connection conn = this.connect();
                PreparedStatement pstmt = conn.prepareStatement(shopSQL)) {
            pstmt.setString(1, playerUUID);
            try (ResultSet rs = pstmt.executeQuery()) {
                while (rs.next()) {
                    playerInfo.add(rs.getString("username"));
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return playerInfo;
    }

    /**
     * Matching on username uses SQLite's default case-sensitive comparison; with several matches
     * the last row read wins, and "" is returned when none match or the query fails.
     */
    public String getPlayerUUID(String playerName) {
        String sql = "SELECT uuid FROM users WHERE username = ?";
        String user = "";

        try (Connection conn = this.connect();
                PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setString(1, playerName);
            try (ResultSet rs = pstmt.executeQuery()) {
                while (rs.next()) {
                    user = rs.getString("uuid");
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return user;
    }

    /** **********************************
     *              SHOPS
     ********************************** **/

    public void setupShop(String playerUUID, String world, int locx, int locy, int locz, String type, boolean admin) {
        // Inserts without checking for an existing row at the same spot; item is left null, and
        // amount and money take their defaults of 1 and 0.
        String shopSQL = "INSERT INTO shops (uuid, world, locx, locy, locz, type, admin) VALUES (?, ?, ?, ?, ?, ?, ?)";

        try (Connection conn = this.connect();
                PreparedStatement pstmt = conn.prepareStatement(shopSQL)) {
            pstmt.setString(1, playerUUID);
            pstmt.setString(2, world);
            pstmt.setInt(3, locx);
            pstmt.setInt(4, locy);
            pstmt.setInt(5, locz);
            pstmt.setString(6, type);
            pstmt.setBoolean(7, admin);
            pstmt.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void createShop(String playerUUID, String world, int locx, int locy, int locz, int shopAmount, double shopMoney, ItemStack item) {
        // Only a row whose owner, world and coordinates all match exactly is changed; if setupShop
        // has not created it, the update affects no rows and nothing reports it.
        String shopSQL = "UPDATE shops SET item = ?, amount = ?, money = ? WHERE uuid = ? AND world = ? AND locx = ? AND locy = ? AND locz = ?";
        // The item must not be null; its Bukkit serialize() map is turned into a JSON string by
        // Gson and stored in the item column.
        Map<String, Object> itemMap = item.serialize();
        Gson gson = new Gson();
        String gsonObj = gson.toJson(itemMap);

        try (Connection conn = this.connect();
                PreparedStatement pstmt = conn.prepareStatement(shopSQL)) {
            pstmt.setString(1, gsonObj);
            pstmt.setInt(2, shopAmount);
            pstmt.setDouble(3, shopMoney);
            pstmt.setString(4, playerUUID);
            pstmt.setString(5, world);
            pstmt.setInt(6, locx);
            pstmt.setInt(7, locy);
            pstmt.setInt(8, locz);
            pstmt.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as one matching row exists, without reading its contents.
     */
    public boolean getShop(String world, int locx, int locy, int locz) {
        // Rows are matched on coordinates and on the world, the world without regard to case.
        String shopSQL = "SELECT world FROM shops WHERE locx = ? AND locy = ? AND locz = ? AND world = ? COLLATE NOCASE";

        try (Connection conn = this.connect();
                PreparedStatement pstmt = conn.prepareStatement(shopSQL)) {
            pstmt.setInt(1, locx);
            pstmt.setInt(2, locy);
            pstmt.setInt(3, locz);
            pstmt.setString(4, world);

            // Unlike the NOCASE match here, getShopData and deleteShop compare the world exactly,
            // so a world name in different case can pass this check yet return no data there.
            ResultSet rs = pstmt.executeQuery();

            return rs.next();

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Flattens each matching row into ten values in a fixed order: uuid, world, locx, locy, locz,
     * type, admin, item, amount, money. Index 7 holds the item JSON, or null before createShop has
     * run. Two rows at one spot give twenty entries, and no match gives an empty list.
     */
    public List getShopData(String world, int locx, int locy, int locz) {
        List shopInfo = new ArrayList();
        String shopSQL = "SELECT * FROM shops WHERE world = ? AND locx = ? AND locy = ? AND locz = ?";

        try (Connection conn = this.connect();
                PreparedStatement pstmt = conn.prepareStatement(shopSQL)) {
            pstmt.setString(1, world);
            pstmt.setInt(2, locx);
            pstmt.setInt(3, locy);
            pstmt.setInt(4, locz);

            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                shopInfo.add(rs.getString("uuid"));
                shopInfo.add(rs.getString("world"));
                shopInfo.add(rs.getInt("locx"));
                shopInfo.add(rs.getInt("locy"));
                shopInfo.add(rs.getInt("locz"));
                shopInfo.add(rs.getString("type"));
                shopInfo.add(rs.getBoolean("admin"));
                shopInfo.add(rs.getString("item"));
                shopInfo.add(rs.getInt("amount"));
                shopInfo.add(rs.getDouble("money"));
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }

        return shopInfo;
    }

    /**
     * Removes every row at this world and position, whatever its owner.
     */
    public void deleteShop(String world, int locx, int locy, int locz) {
        String shopSQL = "DELETE FROM shops WHERE world = ? AND locx = ? AND locy = ? AND locz = ?";

        try (Connection conn = this.connect();
                PreparedStatement pstmt = conn.prepareStatement(shopSQL)) {
            pstmt.setString(1, world);
            pstmt.setInt(2, locx);
            pstmt.setInt(3, locy);
            pstmt.setInt(4, locz);
            pstmt.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /** **********************************
     *              ECONOMY
     ********************************** **/

    public double getPlayerBalance(String playerUUID) {
        // Only the global row, stored with world ''. Returns 0 when there is none.
        String sql = "SELECT balance FROM economy WHERE uuid = ? AND world = ''";

        try (Connection conn = this.connect();
                PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setString(1, playerUUID);
            ResultSet rs = pstmt.executeQuery();

            // Returns from inside the loop, so only the first matching row is read.
            while (rs.next()) {
                return rs.getDouble("balance");
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        // A missing row and a failed query both give 0, so callers cannot tell them apart.
        return 0;
    }

    /**
     * Passing "" as worldName reads the same global row as the one-argument overload; a null world
     * never equals anything in SQL, so it gives 0.
     */
    public double getPlayerBalance(String playerUUID, String worldName) {
        String sql = "SELECT balance FROM economy WHERE uuid = ? AND world = ?";

        try (Connection conn = this.connect();
                PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setString(1, playerUUID);
            pstmt.setString(2, worldName);
            ResultSet rs = pstmt.executeQuery();

            while (rs.next()) {
                return rs.getDouble("balance");
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Writes the global balance row (world ''), updating it if present and inserting it otherwise;
     * the lookup works like the one in updatePlayerData.
     */
    public void updatePlayerBalance(String playerUUID, double balance) {
        // Check for existing entry..
        String sqlRowId = "SELECT id FROM economy WHERE uuid = ? AND world = ''";
        // Stays 0 when no global row exists or the lookup fails, and either way the insert branch
        // runs.
        int rowId = 0;

        try (Connection conn = this.connect();
                PreparedStatement pstmt = conn.prepareStatement(sqlRowId)) {
            pstmt.setString(1, playerUUID);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                rowId = rs.getInt("id");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // If not existing create new.
        if (rowId > 0) {
            String sql = "UPDATE economy SET balance = ? WHERE uuid = ? AND world = ''";

            // This trace output goes to standard output, not the plugin logger.
            System.out.println("UPDATE");            
            System.out.println("uuid: " + playerUUID);
            System.out.println("balance: " + Double.toString(balance));
            
            try (Connection conn = this.connect();
                    PreparedStatement pstmt = conn.prepareStatement(sql)) {
                pstmt.setDouble(1, balance);
                pstmt.setString(2, playerUUID);
                pstmt.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            System.out.println("INSERT");            
            System.out.println("uuid: " + playerUUID);
            System.out.println("balance: " + Double.toString(balance));
                        
            // world is left out so its column default '' applies, which makes the new row the
            // global one that the lookup above finds on the next call.
            String sql = "INSERT INTO economy (uuid, balance) VALUES (?, ?)";
            try (Connection conn = this.connect();
                    PreparedStatement pstmt = conn.prepareStatement(sql)) {
                pstmt.setString(1, playerUUID);
                pstmt.setDouble(2, balance);
                pstmt.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same update-or-insert flow as the global version, but keyed on uuid and an exact world name;
     * with worldName "" it acts on the global row.
     */
    public void updatePlayerBalance(String playerUUID, String worldName, double balance) {
        // Check for existing entry in this world..
        String sqlRowId = "SELECT id FROM economy WHERE uuid = ? AND world = ?";
        int rowId = 0;

        try (Connection conn = this.connect();
                PreparedStatement pstmt = conn.prepareStatement(sqlRowId)) {
            pstmt.setString(1, playerUUID);
            pstmt.setString(2, worldName);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                rowId = rs.getInt("id");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // If not existing create new.
        if (rowId > 0) {
            String sql = "UPDATE economy SET balance = ? WHERE uuid = ? AND world = ?";

            try (Connection conn = this.connect();
                    PreparedStatement pstmt = conn.prepareStatement(sql)) {
                pstmt.setDouble(1, balance);
                pstmt.setString(2, playerUUID);
                pstmt.setString(3, worldName);
                pstmt.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            // Each new world for a player gets its own row, so one uuid can own a global row plus
            // one row per world.
            String sql = "INSERT INTO economy (uuid, world, balance) VALUES (?, ?, ?)";

            try (Connection conn = this.connect();
                    PreparedStatement pstmt = conn.prepareStatement(sql)) {
                pstmt.setString(1, playerUUID);
                pstmt.setString(2, worldName);
                pstmt.setDouble(3, balance);
                pstmt.executeUpdate();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets every player's global balance to money in one statement; players with no economy row
     * get no new row and keep reading 0.
     */
    public void resetPlayerBalance(double money) {
        String sql = "UPDATE economy SET balance = ? WHERE world = ''";

        try (Connection conn = this.connect();
                PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setDouble(1, money);
            pstmt.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes only this player's global row; with no row, nothing is written and getPlayerBalance
     * keeps returning 0.
     */
    public void resetPlayerBalance(String playerUUID, double money) {
        String sql = "UPDATE economy SET balance = ? WHERE uuid = ? AND world = ''";

        try (Connection conn = this.connect();
                PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setDouble(1, money);
            pstmt.setString(2, playerUUID);
            pstmt.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes (double, String) where the per-player global reset takes (String, double); parameter
     * order alone tells the two overloads apart. This one sets every player's row for the named
     * world.
     */
    public void resetPlayerBalance(double money, String worldName) {
        String sql = "UPDATE economy SET balance = ? WHERE world = ?";

        try (Connection conn = this.connect();
                PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setDouble(1, money);
            pstmt.setString(2, worldName);
            pstmt.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes the single player's row for one world; like the other resets, it never inserts a
     * missing row.
     */
    public void resetPlayerBalance(String playerUUID, double money, String worldName) {
        String sql = "UPDATE economy SET balance = ? WHERE uuid = ? AND world = ?";

        try (Connection conn = this.connect();
                PreparedStatement pstmt = conn.prepareStatement(sql)) {
            pstmt.setDouble(1, money);
            pstmt.setString(2, playerUUID);
            pstmt.setString(3, worldName);
            pstmt.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
