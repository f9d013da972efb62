package hob.hlc.util;

/** A node of the admin tree (type only so far). */
public class PATrNd {
}
