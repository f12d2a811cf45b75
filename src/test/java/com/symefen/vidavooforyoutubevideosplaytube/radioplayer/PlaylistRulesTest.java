/*
 * Checks two radio-player rules. StreamService treats lower-case .pls, .ram and .wax URLs as
 * playlists, including a .pls followed by a query, but not upper case or a plain stream.
 * PlaylistFetcher returns the first http or https link of a playlist up to the line end, or an
 * empty string when there is none or the file cannot be read.
 */
package com.symefen.vidavooforyoutubevideosplaytube.radioplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlaylistRulesTest {

    private static String firstLink(String playlist) throws IOException {
        File file = File.createTempFile("station", ".pls");
        file.deleteOnExit();
        Files.write(file.toPath(), playlist.getBytes(StandardCharsets.UTF_8));
        // Writes the text to a temp file and fetches it through a file: URI, so doInBackground
        // reads it on the test thread with no network.
        return new PlaylistFetcher(file.toURI().toString()).doInBackground();
    }

    @Test
    public void onlyPlsRamAndWaxUrlsAreResolvedAsPlaylists() {
        RadioStream.StreamService service = new RadioStream.StreamService();
        assertTrue(service.isPlaylistUrl("https://yp.shoutcast.com/sbin/tunein-station.pls?id=1001"));
        assertTrue(service.isPlaylistUrl("http://radio.example/live.ram"));
        assertTrue(service.isPlaylistUrl("http://radio.example/live.wax"));
        assertFalse(service.isPlaylistUrl("http://streams.example/1001"));
        assertFalse(service.isPlaylistUrl("http://radio.example/LIVE.PLS"));
    }

    @Test
    public void aPlaylistGivesItsFirstLinkToLineEndOrNothing() throws IOException {
        assertEquals("http://a.example:8000/live", firstLink("[playlist]\nnumberofentries=2\nFile1=http://a.example:8000/live\nFile2=http://b.example/\n"));
        assertEquals("https://c.example/stream", firstLink("https://c.example/stream\nhttp://d.example/\n"));
        assertEquals("", firstLink("[playlist]\nnumberofentries=0\n"));
        // A missing file gives the same empty string as an empty playlist, not an exception.
        assertEquals("", new PlaylistFetcher("file:/no/such/playlist.pls").doInBackground());
    }
}
