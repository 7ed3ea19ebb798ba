package com.a.b;

/** Stand-in for a library's time formatter (its obfuscated name is kept): milliseconds as mm:ss text, h:mm:ss from an hour on. */
public class g {
	public String a(int ms) {
		int s = ms / 1000;
		if (s >= 3600) return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
		return String.format("%02d:%02d", s / 60, s % 60);
	}
}
