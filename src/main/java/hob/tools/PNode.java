package hob.tools;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Property tree: a named node with ordered text attributes and an ordered list of named child nodes.
 * Every value is kept as text and converted when read; writing a value equal to the default removes
 * the attribute. A node serialises either as XML (bXML set) or as a plain line based text (.hxml files):
 * <pre>
 * PNODE/1
 * N FailSave
 *  N connect
 *   A user=guest
 *  E
 * E
 * </pre>
 * N opens a node, A is an attribute (name=value), E closes the node. In names and values every char
 * up to the space, from 0x7F on, '%' and (in names) '=' is written as %XX, chars above 0xFF as %uXXXX.
 * In the XML form an element is a node and its XML attributes are the attributes; a char a name may not
 * hold is written as _xHHHH_ and the empty name as _x_. Both forms are pure ASCII, so toByteArray()
 * and encode().getBytes("8859_1") give the same bytes.
 */
public class PNode implements Cloneable {

   /** Output form of toByteArray() and encode(): XML when true, plain text otherwise. */
   public boolean bXML;

   private static final String PLAIN_HDR = "PNODE/1";

   private String m_name;
   private PNode m_parent;
   private LinkedHashMap<String, String> m_attrs = new LinkedHashMap<String, String>();
   private ArrayList<PNode> m_nodes = new ArrayList<PNode>();

   /** Creates an empty node without a name. */
   public PNode() {
      this("", null);
   }

   /**
    * Parses the XML or plain form; bXML is set to the form found. Null or unreadable data gives an
    * empty node.
    */
   public PNode(byte[] byp_data) {
      this("", null);
      if (byp_data == null) return;
      String strl_text;
      try {
         strl_text = StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(byp_data)).toString();
      } catch (CharacterCodingException e) {
         strl_text = new String(byp_data, StandardCharsets.ISO_8859_1);
      }
      int inl_pos = 0;
      while (inl_pos < strl_text.length()
            && (strl_text.charAt(inl_pos) <= ' ' || strl_text.charAt(inl_pos) == '\uFEFF')) inl_pos++;
      if (strl_text.startsWith(PLAIN_HDR, inl_pos)) {
         m_parse(strl_text.substring(inl_pos), false);
      } else if (strl_text.startsWith("<", inl_pos)) {
         m_parse(strl_text.substring(inl_pos), true);
      }
   }

   /** Creates an empty node named strp_name; a non-null parent gets it as its last child. */
   public PNode(String strp_name, PNode dsp_parent) {
      m_name = (strp_name == null) ? "" : strp_name;
      if (dsp_parent != null) {
         bXML = dsp_parent.bXML;
         dsp_parent.addNode(this);
      }
   }

   /** Deep copy of the attributes and the whole subtree; the copy has no parent. */
   public Object clone() {
      PNode dsl_copy = new PNode(m_name, null);
      dsl_copy.bXML = bXML;
      dsl_copy.m_attrs.putAll(m_attrs);
      for (PNode dsl_child : m_nodes) dsl_copy.addNode((PNode) dsl_child.clone());
      return dsl_copy;
   }

   public String getName() {
      return m_name;
   }

   public void setName(String strp_name) {
      m_name = (strp_name == null) ? "" : strp_name;
   }

   /**
    * Returns the node at a '\'-separated path, creating missing nodes. A doubled backslash is a
    * literal one in a name; in a run of an odd number the separator comes first. A leading separator
    * starts at the root of the tree.
    */
   public PNode getNode(String strp_path) {
      PNode dsl_node = this;
      if (strp_path == null) return dsl_node;
      StringBuilder dsl_name = new StringBuilder();
      int inl_len = strp_path.length();
      for (int inl_i = 0; inl_i <= inl_len; inl_i++) {
         char chl_c = (inl_i < inl_len) ? strp_path.charAt(inl_i) : '\\';
         if (chl_c != '\\') {
            dsl_name.append(chl_c);
            continue;
         }
         int inl_run = 1;
         while (inl_i + inl_run < inl_len && strp_path.charAt(inl_i + inl_run) == '\\') inl_run++;
         if ((inl_run & 1) == 1) {
            if (inl_i == 0 && inl_len > 0) {
               while (dsl_node.m_parent != null) dsl_node = dsl_node.m_parent;
            } else if (dsl_name.length() > 0) {
               PNode dsl_child = dsl_node.getExistingChild(dsl_name.toString());
               dsl_node = (dsl_child != null) ? dsl_child : new PNode(dsl_name.toString(), dsl_node);
            }
            dsl_name.setLength(0);
         }
         dsl_name.append("\\".repeat(inl_run / 2));
         inl_i += inl_run - 1;
      }
      return dsl_node;
   }

   /** Returns the first child named strp_name (a name, not a path), or null. */
   public PNode getExistingChild(String strp_name) {
      for (PNode dsl_child : m_nodes) {
         if (dsl_child.m_name.equals(strp_name)) return dsl_child;
      }
      return null;
   }

   /** Appends the child under its own name; children with the same name may coexist. A node that is
    *  already a child of this node stays where it is. */
   public void addNode(PNode dsp_child) {
      if (dsp_child == null || m_nodes.contains(dsp_child)) return;
      dsp_child.m_parent = this;
      m_nodes.add(dsp_child);
   }

   /** Removes every child named strp_name; none is no error. */
   public void delNode(String strp_name) {
      for (int inl_i = m_nodes.size() - 1; inl_i >= 0; inl_i--) {
         PNode dsl_child = m_nodes.get(inl_i);
         if (dsl_child.m_name.equals(strp_name)) {
            m_nodes.remove(inl_i);
            if (dsl_child.m_parent == this) dsl_child.m_parent = null;
         }
      }
   }

   /** Snapshot of the child names (String), in order. */
   public Enumeration enumNodes() {
      ArrayList<String> dsl_names = new ArrayList<String>();
      for (PNode dsl_child : m_nodes) dsl_names.add(dsl_child.m_name);
      return Collections.enumeration(dsl_names);
   }

   public int getNodeCount() {
      return m_nodes.size();
   }

   /** Returns the child at the given position; children may share a name. */
   PNode m_get_child(int inp_index) {
      return m_nodes.get(inp_index);
   }

   public String readString(String strp_name, String strp_dflt) {
      String strl_val = m_attrs.get(strp_name);
      return (strl_val == null) ? strp_dflt : strl_val;
   }

   /** Reads a decimal int; "true"/"false" give 1/0, anything else the default. */
   public int readInt(String strp_name, int inp_dflt) {
      String strl_val = m_attrs.get(strp_name);
      if (strl_val == null) return inp_dflt;
      strl_val = strl_val.trim();
      if (strl_val.equalsIgnoreCase("true")) return 1;
      if (strl_val.equalsIgnoreCase("false")) return 0;
      try {
         return Integer.parseInt(strl_val);
      } catch (NumberFormatException e) {
         return inp_dflt;
      }
   }

   /** Reads "true"/"false" or an int (not 0 = true); anything else gives the default. */
   public boolean readBool(String strp_name, boolean bop_dflt) {
      return readInt(strp_name, bop_dflt ? 1 : 0) != 0;
   }

   /** The value as bytes (one byte per char, ISO-8859-1), or null if absent. */
   public byte[] readArray(String strp_name) {
      String strl_val = m_attrs.get(strp_name);
      return (strl_val == null) ? null : strl_val.getBytes(StandardCharsets.ISO_8859_1);
   }

   /** Stores the value; a null value or one equal to the default removes the attribute. */
   public void writeString(String strp_name, String strp_val, String strp_dflt) {
      if (strp_name == null) return;
      if (strp_val == null || strp_val.equals(strp_dflt)) m_attrs.remove(strp_name);
      else m_attrs.put(strp_name, strp_val);
   }

   public void writeInt(String strp_name, int inp_val, int inp_dflt) {
      writeString(strp_name, (inp_val == inp_dflt) ? null : Integer.toString(inp_val), null);
   }

   public void writeBool(String strp_name, boolean bop_val, boolean bop_dflt) {
      writeString(strp_name, (bop_val == bop_dflt) ? null : String.valueOf(bop_val), null);
   }

   /** Stores the bytes as ISO-8859-1 text (readString gives them as chars 0-255); bop_flag is not used. */
   public void writeArray(String strp_name, byte[] byp_val, byte[] byp_dflt, boolean bop_flag) {
      writeString(strp_name, (byp_val == null || Arrays.equals(byp_val, byp_dflt)) ? null
            : new String(byp_val, StandardCharsets.ISO_8859_1), null);
   }

   public boolean attrExists(String strp_name) {
      return m_attrs.containsKey(strp_name);
   }

   public void delAttr(String strp_name) {
      m_attrs.remove(strp_name);
   }

   public int getAttrCount() {
      return m_attrs.size();
   }

   /** Snapshot of the attribute names (String), in the order they were first written. */
   public Enumeration enumAttrs() {
      return Collections.enumeration(new ArrayList<String>(m_attrs.keySet()));
   }

   /** The text of encode() as bytes (pure ASCII). */
   public byte[] toByteArray() {
      return encode().getBytes(StandardCharsets.ISO_8859_1);
   }

   /** The node in the form bXML selects. */
   public String encode() {
      StringBuilder dsl_out = new StringBuilder();
      if (bXML) {
         dsl_out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
      } else {
         dsl_out.append(PLAIN_HDR).append('\n');
      }
      m_write(dsl_out, 0, bXML);
      return dsl_out.toString();
   }

   /** Replaces name, attributes and children of this node by the XML text; bXML is set. */
   public void decodeXML(String strp_xml) {
      m_parse(strp_xml == null ? "" : strp_xml, true);
   }

   private void m_write(StringBuilder dsp_out, int inp_depth, boolean bop_xml) {
      String strl_ind = " ".repeat(inp_depth);
      if (!bop_xml) {
         m_pesc(dsp_out.append(strl_ind).append(m_name.isEmpty() ? "N" : "N "), m_name, true);
         for (Map.Entry<String, String> dsl_e : m_attrs.entrySet()) {
            m_pesc(dsp_out.append('\n').append(strl_ind).append(" A "), dsl_e.getKey(), true);
            m_pesc(dsp_out.append('='), dsl_e.getValue(), false);
         }
         dsp_out.append('\n');
         for (PNode dsl_child : m_nodes) dsl_child.m_write(dsp_out, inp_depth + 1, false);
         dsp_out.append(strl_ind).append("E\n");
         return;
      }
      String strl_tag = m_xname(m_name);
      dsp_out.append(strl_ind).append('<').append(strl_tag);
      for (Map.Entry<String, String> dsl_e : m_attrs.entrySet()) {
         dsp_out.append(' ').append(m_xname(dsl_e.getKey())).append("=\"");
         String strl_val = dsl_e.getValue();
         for (int inl_i = 0; inl_i < strl_val.length(); inl_i++) {
            int inl_c = strl_val.codePointAt(inl_i);
            if (inl_c > 0xFFFF) inl_i++;
            if (inl_c < ' ' || inl_c > '~' || inl_c == '&' || inl_c == '<' || inl_c == '>' || inl_c == '"') {
               dsp_out.append("&#").append(inl_c).append(';');
            } else {
               dsp_out.append((char) inl_c);
            }
         }
         dsp_out.append('"');
      }
      if (m_nodes.isEmpty()) {
         dsp_out.append("/>\n");
         return;
      }
      dsp_out.append(">\n");
      for (PNode dsl_child : m_nodes) dsl_child.m_write(dsp_out, inp_depth + 1, true);
      dsp_out.append(strl_ind).append("</").append(strl_tag).append(">\n");
   }

   /** Plain form escape: %XX for chars up to the space, from 0x7F on, '%' and (names) '='. */
   private static void m_pesc(StringBuilder dsp_out, String strp, boolean bop_name) {
      for (int inl_i = 0; inl_i < strp.length(); inl_i++) {
         char chl_c = strp.charAt(inl_i);
         if (chl_c > ' ' && chl_c < 0x7F && chl_c != '%' && (chl_c != '=' || !bop_name)) {
            dsp_out.append(chl_c);
         } else if (chl_c > 0xFF) {
            dsp_out.append("%u").append(Integer.toHexString(0x10000 | chl_c).substring(1));
         } else {
            dsp_out.append('%').append(Integer.toHexString(0x100 | chl_c).substring(1));
         }
      }
   }

   /** Undoes the escapes of m_pesc, or (bop_xml) those of m_xname. */
   private static String m_unesc(String strp, boolean bop_xml) {
      if (bop_xml && strp.equals("_x_")) return "";
      StringBuilder dsl_out = new StringBuilder();
      for (int inl_i = 0; inl_i < strp.length(); inl_i++) {
         char chl_c = strp.charAt(inl_i);
         boolean bol_u = strp.startsWith(bop_xml ? "_x" : "%u", inl_i);
         if (bol_u || (!bop_xml && chl_c == '%')) {
            int inl_v = m_num(strp, inl_i + (bol_u ? 2 : 1), bol_u ? 4 : 2, 16);
            if (inl_v >= 0 && (!bop_xml || strp.startsWith("_", inl_i + 6))) {
               chl_c = (char) inl_v;
               inl_i += bol_u ? (bop_xml ? 6 : 5) : 2;
            }
         }
         dsl_out.append(chl_c);
      }
      return dsl_out.toString();
   }

   /** XML name: ASCII letters, digits, '-', '.', '_' stay (not first: digit, '-', '.'; not "_x"). */
   private static String m_xname(String strp) {
      if (strp.isEmpty()) return "_x_";
      StringBuilder dsl_out = new StringBuilder();
      for (int inl_i = 0; inl_i < strp.length(); inl_i++) {
         char chl_c = strp.charAt(inl_i);
         if ((chl_c >= 'a' && chl_c <= 'z') || (chl_c >= 'A' && chl_c <= 'Z')
               || (inl_i > 0 && ((chl_c >= '0' && chl_c <= '9') || chl_c == '-' || chl_c == '.'))
               || (chl_c == '_' && (inl_i + 1 == strp.length() || strp.charAt(inl_i + 1) != 'x'))) {
            dsl_out.append(chl_c);
         } else {
            dsl_out.append("_x").append(Integer.toHexString(0x10000 | chl_c).substring(1).toUpperCase()).append('_');
         }
      }
      return dsl_out.toString();
   }

   /** XML text: the five entities and character references; unknown ones stay as they are. */
   private static String m_xunesc(String strp) {
      if (strp.indexOf('&') < 0) return strp;
      StringBuilder dsl_out = new StringBuilder();
      for (int inl_i = 0; inl_i < strp.length(); inl_i++) {
         char chl_c = strp.charAt(inl_i);
         int inl_end = strp.indexOf(';', inl_i);
         if (chl_c == '&' && inl_end > inl_i + 1) {
            String strl_ref = strp.substring(inl_i + 1, inl_end);
            int inl_v = "lt".equals(strl_ref) ? '<' : "gt".equals(strl_ref) ? '>' : "amp".equals(strl_ref) ? '&'
                  : "quot".equals(strl_ref) ? '"' : "apos".equals(strl_ref) ? '\''
                  : strl_ref.startsWith("#x") ? m_num(strl_ref, 2, strl_ref.length() - 2, 16)
                  : strl_ref.startsWith("#") ? m_num(strl_ref, 1, strl_ref.length() - 1, 10) : -1;
            if (inl_v >= 0 && inl_v <= Character.MAX_CODE_POINT) {
               dsl_out.appendCodePoint(inl_v);
               inl_i = inl_end;
               continue;
            }
         }
         dsl_out.append(chl_c);
      }
      return dsl_out.toString();
   }

   /** Number of inp_len ASCII digits at inp_from, or -1. */
   private static int m_num(String strp, int inp_from, int inp_len, int inp_radix) {
      if (inp_len < 1 || inp_len > 7 || inp_from + inp_len > strp.length()) return -1;
      int inl_v = 0;
      for (int inl_i = inp_from; inl_i < inp_from + inp_len; inl_i++) {
         char chl_c = strp.charAt(inl_i);
         int inl_d = (chl_c < 0x80) ? Character.digit(chl_c, inp_radix) : -1;
         if (inl_d < 0) return -1;
         inl_v = inl_v * inp_radix + inl_d;
      }
      return inl_v;
   }

   /** Parses either form into this node. Malformed input leaves the node empty. */
   private void m_parse(String strp, boolean bop_xml) {
      bXML = bop_xml;
      m_clear();
      try {
         if (bop_xml) m_parse_xml(strp);
         else m_parse_plain(strp);
      } catch (RuntimeException e) {
         m_clear();
      }
   }

   private void m_clear() {
      m_name = "";
      m_attrs.clear();
      m_nodes.clear();
   }

   private void m_parse_plain(String strp) {
      PNode dsl_node = this;
      int inl_depth = 0;
      String[] strrl_lines = strp.split("\n");
      for (int inl_i = 1; inl_i < strrl_lines.length; inl_i++) {
         String strl_line = strrl_lines[inl_i].trim();
         String strl_arg = (strl_line.length() > 2) ? strl_line.substring(2) : "";
         if (strl_line.startsWith("N")) {
            if (inl_depth++ == 0) m_name = m_unesc(strl_arg, false);
            else dsl_node = new PNode(m_unesc(strl_arg, false), dsl_node);
         } else if (strl_line.startsWith("E") && inl_depth > 0) {
            if (--inl_depth == 0) return;
            dsl_node = dsl_node.m_parent;
         } else if (strl_line.startsWith("A ") && strl_arg.indexOf('=') >= 0) {
            int inl_eq = strl_arg.indexOf('=');
            dsl_node.m_attrs.put(m_unesc(strl_arg.substring(0, inl_eq), false), m_unesc(strl_arg.substring(inl_eq + 1), false));
         }
      }
   }

   /** Elements become nodes, XML attributes their attributes; text, comments, PIs are skipped. */
   private void m_parse_xml(String strp) {
      PNode dsl_node = this;
      int inl_depth = 0;
      int inl_pos = m_xskip(strp, 0);
      while (inl_pos < strp.length()) {
         if (strp.startsWith("</", inl_pos)) {
            inl_pos = m_after(strp, inl_pos, ">");
            if (--inl_depth <= 0) return;
            dsl_node = dsl_node.m_parent;
         } else {
            PNode dsl_elem = (inl_depth == 0) ? this : new PNode("", dsl_node);
            int inl_end = m_name_end(strp, ++inl_pos);
            dsl_elem.m_name = m_unesc(strp.substring(inl_pos, inl_end), true);
            inl_pos = inl_end;
            while (true) {
               inl_pos = m_ws(strp, inl_pos);
               char chl_c = strp.charAt(inl_pos);
               if (chl_c == '/' || chl_c == '>') break;
               inl_end = m_name_end(strp, inl_pos);
               if (inl_end == inl_pos) throw new IllegalArgumentException("name");
               String strl_name = m_unesc(strp.substring(inl_pos, inl_end), true);
               inl_pos = m_ws(strp, inl_end);
               if (strp.charAt(inl_pos++) != '=') throw new IllegalArgumentException("=");
               inl_pos = m_ws(strp, inl_pos);
               char chl_quote = strp.charAt(inl_pos++);
               inl_end = strp.indexOf(chl_quote, inl_pos);
               if ((chl_quote != '"' && chl_quote != '\'') || inl_end < 0) throw new IllegalArgumentException("value");
               dsl_elem.m_attrs.put(strl_name, m_xunesc(strp.substring(inl_pos, inl_end)));
               inl_pos = inl_end + 1;
            }
            boolean bol_empty = strp.charAt(inl_pos) == '/';
            inl_pos = m_after(strp, inl_pos, ">");
            if (bol_empty) {
               if (inl_depth == 0) return;
            } else {
               dsl_node = dsl_elem;
               inl_depth++;
            }
         }
         inl_pos = m_xskip(strp, inl_pos);
      }
   }

   /** Skips text, comments, CDATA, PIs and declarations up to the next start or end tag. */
   private static int m_xskip(String strp, int inp_pos) {
      while (inp_pos < strp.length()) {
         if (strp.charAt(inp_pos) != '<') inp_pos++;
         else if (strp.startsWith("<!--", inp_pos)) inp_pos = m_after(strp, inp_pos, "-->");
         else if (strp.startsWith("<![CDATA[", inp_pos)) inp_pos = m_after(strp, inp_pos, "]]>");
         else if (strp.startsWith("<?", inp_pos)) inp_pos = m_after(strp, inp_pos, "?>");
         else if (strp.startsWith("<!", inp_pos)) inp_pos = m_after(strp, inp_pos, ">");
         else return inp_pos;
      }
      return inp_pos;
   }

   private static int m_ws(String strp, int inp_pos) {
      while (strp.charAt(inp_pos) <= ' ') inp_pos++;
      return inp_pos;
   }

   private static int m_after(String strp, int inp_pos, String strp_end) {
      int inl_i = strp.indexOf(strp_end, inp_pos);
      return (inl_i < 0) ? strp.length() : inl_i + strp_end.length();
   }

   private static int m_name_end(String strp, int inp_pos) {
      while (inp_pos < strp.length() && strp.charAt(inp_pos) > ' ' && "=/><\"'".indexOf(strp.charAt(inp_pos)) < 0) inp_pos++;
      return inp_pos;
   }
}
