/*
 * Stand-in for the UHF reader library of the handheld (a device that can't be had here).
 * It holds only the members the app calls. The "serial port" is a plain file: each line of it is
 * the hex EPC of one tag in range, so a run can put tags in front of the reader by writing it.
 */
package com.magicrf.uhfreaderlib.reader;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class UhfReader {
    private static String portPath;
    private static UhfReader instance;

    private final Path port;

    private UhfReader(Path port) {
        this.port = port;
    }

    public static void setPortPath(String path) {
        portPath = path;
    }

    /** The open reader on the port set last; a reader closed by close() is opened anew. */
    public static synchronized UhfReader getInstance() {
        if (instance == null) {
            instance = new UhfReader(Paths.get(portPath));
        }
        return instance;
    }

    /** The range is what the port file holds, so the power changes nothing here. */
    public boolean setOutputPower(int power) {
        return true;
    }

    /** One inventory round: the EPCs of the tags in range, none when the port can't be read. */
    public List<byte[]> inventoryRealTime() {
        List<byte[]> epcs = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(port, StandardCharsets.UTF_8)) {
                String hex = line.trim();
                if (hex.isEmpty()) {
                    continue;
                }
                byte[] epc = new byte[hex.length() / 2];
                for (int i = 0; i < epc.length; i++) {
                    epc[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
                epcs.add(epc);
            }
        } catch (IOException | NumberFormatException e) {
            return new ArrayList<>();
        }
        return epcs;
    }

    public void close() {
        synchronized (UhfReader.class) {
            instance = null;
        }
    }
}
