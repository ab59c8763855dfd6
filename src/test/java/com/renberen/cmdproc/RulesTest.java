/*
 * Checks two parsers: address normalisation in TCmdProcessor and machine-state decoding in
 * ChannelCommander.
 */
package com.renberen.cmdproc;

import static org.junit.Assert.*;

import org.junit.Test;

/** Address parsing and the machine state read by the channels' connection test. */
public class RulesTest {

    @Test
    public void AddressesAreNormalisedOrRefused() {
        // Leading zeros are stripped; an octet over 255, only three octets, or non-digits give
        // null.
        assertEquals("192.168.1.10", TCmdProcessor.IPAddressParser("192.168.001.010"));
        assertNull(TCmdProcessor.IPAddressParser("256.1.1.1"));
        assertNull(TCmdProcessor.IPAddressParser("1.2.3"));
        assertNull(TCmdProcessor.IPAddressParser("a.b.c.d"));
    }

    @Test
    public void MachineStateComesFromOneOrTwoWords() {
        // The channel is stopped at once so only the parsing is exercised. Per the assertions,
        // "STOP" gives 0, "STOP PLAY" gives 1, "RECORD PLAY" gives 3, and an unknown word or three
        // words give -1.
        ChannelCommander channel = new ChannelCommander("x", "http://127.0.0.1:1/", null);
        channel.StopChannel();
        assertEquals(0, channel.GetMachineStatus("0;STOP\n"));
        assertEquals(1, channel.GetMachineStatus("0;STOP PLAY"));
        assertEquals(3, channel.GetMachineStatus("0;RECORD PLAY"));
        assertEquals(-1, channel.GetMachineStatus("0;PLAY FOO"));
        assertEquals(-1, channel.GetMachineStatus("0;STOP PLAY RECORD"));
    }
}
