package parser;

import input.StreamInput;

import document.ParsedDocument;

import java.io.InputStream;

import reader.DocumentReader;

public class StreamParser {
    /**
     * Builds a fresh document per call. The stream is left open for the caller to close.
     */
    public static ParsedDocument parse(InputStream in) {
        ParsedDocument o = new ParsedDocument();
        DocumentReader js = new DocumentReader();
        js.read(new StreamInput(in), o);
        return o;
    }
}
