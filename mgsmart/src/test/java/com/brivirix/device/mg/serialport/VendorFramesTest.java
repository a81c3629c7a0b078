package com.brivirix.device.mg.serialport;

import static org.junit.Assert.assertEquals;

import com.brivirix.device.mg.serialport.factory.autorail.AutorailsCRC;
import com.brivirix.device.mg.serialport.factory.autorail.product.DreamCurtain;
import com.brivirix.device.mg.serialport.factory.forick.ForickCRC;
import com.brivirix.device.mg.serialport.factory.forick.product.PanelUART;
import com.brivirix.device.mg.serialport.factory.jiecang.JieCangCRC;
import com.brivirix.device.mg.serialport.factory.lemanli.LeManLiCRC;
import com.brivirix.device.mg.serialport.factory.lemanli.product.CurtainAccordion;
import com.brivirix.device.mg.serialport.factory.oupaike.OuPaiKeCRC;
import com.brivirix.device.mg.serialport.factory.oupaike.product.BusDoorDevice;

import org.junit.Test;

/** Vendor command frames built through MGSerialPort.instance, and their checksums. */
public class VendorFramesTest {

    private final MGSerialPort port = MGSerialPort.Companion.getInstance();

    @Test
    public void framesOfEachVendorProduct() {
        DreamCurtain curtain = port.getAutorails().dreamCurtain();
        assertFrame("55 00 01 03 01 B8 FC", curtain.on(bytes("00 01")));
        assertFrame("55 00 01 03 04 32 7E F7", curtain.runPercent(bytes("00 01"), 50));

        PanelUART panel = port.getForick().panel3In1();
        assertFrame("01 06 00 01 00 01 19 CA", panel.onOffAir((byte) 1, true));
        assertFrame("01 03 00 04 00 01 C5 CB", panel.getTemperatureAir((byte) 1));
        // type 1 goes to byte 4, mode 2 to byte 5
        assertFrame("01 06 00 05 01 02 19 9A", panel.changeValveModeAir((byte) 1, 1, 2));
        assertFrame("02 06 00 0C 00 03 09 FB", panel.temperatureOffset((byte) 2, 3));
        assertFrame("02 04 01 04", port.getForick().panel3Or1().setACTemperature(26));

        assertFrame("F1 F1 1B 02 01 2C 4A 7E", port.getJieCang().translationDesk().runHeight(300));
        // up and down: command 01 / 02 with no data, as the memory commands beside them are built
        assertFrame("F1 F1 01 00 01 7E", port.getJieCang().translationDesk().up());
        assertFrame("F1 F1 02 00 02 7E", port.getJieCang().translationDesk().down());
        assertFrame("55 AA 04 88 04 01 2C BC AA", port.getJieCang().liftCabinet().runHeight(300));

        CurtainAccordion accordion = port.getLeManLi().curtainAccordion();
        assertFrame("9A 00 00 00 CC CC 00", accordion.queryState());
        assertFrame("9A 01 01 00 0A DD D7", accordion.groupToUP(1));
        // one motor by its id: the control type 0A with the up, down and stop actions
        assertFrame("9A 05 80 00 0A DD 52", accordion.toUp((byte) 5));
        assertFrame("9A 05 80 00 0A EE 61", accordion.toDown((byte) 5));
        assertFrame("9A 05 80 00 0A CC 43", accordion.toStop((byte) 5));

        BusDoorDevice door = port.getOuPaiKe().busDoorDevice();
        assertFrame("5A A5 00 01 00 01 00 00 00 00 01 01", door.bcAddress());
        assertFrame("5A A5 03 05 00 03 01 00 00 00 0B 01", door.initDevice((byte) 3));
    }

    @Test
    public void modbusCrcOfAutorailsAndForick() {
        byte[] check = "123456789".getBytes();
        assertEquals(0x4B37, AutorailsCRC.INSTANCE.crcRTU(check));
        assertFrame("37 4B", AutorailsCRC.INSTANCE.crcRTU2L(check));
        assertFrame("4B 37", AutorailsCRC.INSTANCE.crcRTU2H(check));
        // Forick swaps the bytes, so writing the result high byte first puts the CRC low byte first.
        assertEquals(0x374B, ForickCRC.INSTANCE.crc16LowBefore(check));
        // A Modbus frame with its CRC appended low byte first checks to zero.
        PanelUART panel = port.getForick().panel3In1();
        byte[][] frames = {
                port.getAutorails().dreamCurtain().readPercent(bytes("12 34")),
                panel.setTemperatureAir((byte) 7, 26),
                panel.getReadHLRCommand((byte) 7, bytes("00 1A")),
                panel.keyLampLevel((byte) 7, 1, 2)
        };
        for (byte[] frame : frames) {
            assertEquals(hex(frame), 0, AutorailsCRC.INSTANCE.crcRTU(frame));
        }
    }

    @Test
    public void sumAndXorChecks() {
        // JieCang desk: F1 F1, body, low byte of the body's sum, 7E.
        assertFrame("F1 F1 FF 02 01 7E", JieCangCRC.INSTANCE.checkSent(bytes("FF 02")));
        // JieCang kitchen: the sum also covers 55 AA and the length byte; AA ends the frame.
        assertFrame("55 AA 03 88 09 00 93 AA", port.getJieCang().liftCabinet().queryState());
        assertFrame("55 AA 01 FF FF AA", JieCangCRC.INSTANCE.checkKitchenAgreement(bytes("FF")));
        // LeManLi: XOR of every byte after the first.
        assertEquals((byte) 0x03, LeManLiCRC.INSTANCE.crcXor(bytes("FF 01 02")));
        // OuPaiKe: 16-bit sum of every byte, low byte first.
        assertFrame("FF FF FF FD 02", OuPaiKeCRC.INSTANCE.commandCheck(bytes("FF FF FF")));
    }

    static byte[] bytes(String hex) {
        String[] parts = hex.split(" ");
        byte[] out = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) out[i] = (byte) Integer.parseInt(parts[i], 16);
        return out;
    }

    static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02X", b));
        return sb.toString();
    }

    private static void assertFrame(String expected, byte[] actual) {
        assertEquals(expected, hex(actual));
    }
}
