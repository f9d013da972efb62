package hob.hlc.objects;

/** DN filter settings read by the admin interface (type only so far). */
public class DnFilters {
}
