package hob.hlc.utilc;

/**
 * Helper class that keeps two objects - 'first' and 'second' - and provides their getters
 */
public class Pair {
    private Object dsg_obj_first, dsg_obj_second;

    /**
     * Leaves both fields null; nothing else assigns them, so both getters of such a Pair always
     * return null.
     */
    public Pair() {}

    /**
     * Either argument may be null.
     */
    public Pair(Object dsl_obj_first, Object dsl_obj_second) {
        dsg_obj_first = dsl_obj_first;
        dsg_obj_second = dsl_obj_second;
    }

    /**
     * Returns object previously set as 'first' or null
     *
     * @return object previously set as 'first' or null
     */
    public Object m_get_first() { return dsg_obj_first; }

    /**
     * Returns object previously set as 'second' or null
     *
     * @return object previously set as 'second' or null
     */
    public Object m_get_second() { return dsg_obj_second; }
}
