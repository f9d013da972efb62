/*
 * Builds one PNode tree with awkward content: every char from 0 to 255 plus ones outside Latin-1,
 * names with backslashes, commas and an umlaut, a renamed child and two children of the same name.
 * It checks that the tree reads back the same from both the binary and the XML form. It also
 * checks that writing a default value removes an attribute, that child nodes can be deleted while
 * they are enumerated, and that junk bytes give an empty node. XML parsing is checked on its own
 * for entities, comments and trailing text.
 */
package hob.tools;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Enumeration;

import org.junit.jupiter.api.Test;

class PNodeTest {

   /**
    * All 256 chars from NUL to ÿ, then the euro and an emoji as a surrogate pair, so both forms
    * must carry control characters and characters beyond Latin-1.
    */
   private static final String ALL;
   static {
      StringBuilder dsl_sb = new StringBuilder();
      for (int inl_i = 0; inl_i < 256; inl_i++) dsl_sb.append((char) inl_i);
      ALL = dsl_sb.append("\u20ac\uD83D\uDE00").toString();
   }

   /** A tree as the failsave and index code builds it. */
   private static PNode m_tree() {
      PNode dsl_root = new PNode();
      dsl_root.setName("FailSave");
      dsl_root.writeString("data", ALL, "");
      dsl_root.writeString("cn=M\u00fcller, o=firm", "#", null);
      dsl_root.writeInt("port", 13270, 0);
      dsl_root.writeBool("more", true, false);
      // In a path, a single backslash steps down a level, while a doubled one stands for a
      // backslash inside the name; this node reads back as "C:\dir\f.hxml".
      dsl_root.getNode("C:\\\\dir\\\\f.hxml").getNode("own").writeString("id", "u1", "");
      PNode dsl_sub = dsl_root.getNode("users\\firm");
      dsl_sub.getNode("\\users").writeString("#", "c100", null);   // from the root
      // An attribute with an empty name and value, whose node is then renamed; the read-back finds
      // "new" and no "old".
      dsl_root.getNode("old").writeString("", "", null);
      dsl_root.getExistingChild("old").setName("new");
      // Two children both named own are added; with C:\dir\f.hxml, users and new, that makes the 5
      // nodes counted below.
      dsl_root.addNode(new PNode("own", null));
      dsl_root.addNode(new PNode("own", null));
      return dsl_root;
   }

   @Test
   void bothFormsReadBack() throws Exception {
      for (boolean bol_xml : new boolean[] { false, true }) {
         PNode dsl_org = m_tree();
         dsl_org.bXML = bol_xml;
         String strl_text = dsl_org.encode();
         assertEquals(bol_xml, strl_text.startsWith("<?xml"));
         PNode dsl_back = new PNode(dsl_org.toByteArray());
         assertEquals(bol_xml, dsl_back.bXML);
         assertEquals(strl_text, dsl_back.encode());
         // the path HlSet.saveFailSave takes
         assertEquals(strl_text, new PNode(strl_text.getBytes("8859_1")).encode());
         assertEquals(strl_text, ((PNode) dsl_back.clone()).encode());

         assertEquals("FailSave", dsl_back.getName());
         assertEquals(ALL, dsl_back.readString("data", null));
         assertEquals("#", dsl_back.readString("cn=M\u00fcller, o=firm", null));
         assertEquals(13270, dsl_back.readInt("port", 0));
         assertTrue(dsl_back.readBool("more", false));
         assertEquals("u1", dsl_back.getExistingChild("C:\\dir\\f.hxml").getNode("own").readString("id", null));
         assertEquals("c100", dsl_back.getNode("users").readString("#", null));
         assertEquals(0, dsl_back.getExistingChild("users").getExistingChild("firm").getNodeCount());
         assertNull(dsl_back.getExistingChild("old"));
         assertTrue(dsl_back.getExistingChild("new").attrExists(""));
         assertEquals(5, dsl_back.getNodeCount());
         // The four attributes are data, the cn=... name, port and more.
         assertEquals(4, dsl_back.getAttrCount());
      }
      PNode dsl_xml = new PNode();
      PNode dsl_tree = m_tree();
      dsl_tree.bXML = true;
      // Text after the closing root element is ignored.
      dsl_xml.decodeXML(dsl_tree.encode() + " trailing text");
      // Both trees are switched to the binary form so that only their content is compared, not the
      // XML layout.
      dsl_xml.bXML = false;
      dsl_tree.bXML = false;
      assertEquals(dsl_tree.encode(), dsl_xml.encode());
   }

   @Test
   void defaultsRemoveAndDeleteWhileEnumerating() {
      PNode dsl_node = m_tree();
      // Each value equals its default, so each write removes the attribute.
      dsl_node.writeBool("more", false, false);
      dsl_node.writeString("data", "", "");
      dsl_node.writeInt("port", 1, 1);
      assertFalse(dsl_node.attrExists("more") || dsl_node.attrExists("data") || dsl_node.attrExists("port"));
      // Bytes of 0 and -1 must come back unchanged through the binary form.
      dsl_node.getNode("value").writeArray("0", new byte[] { 0, -1 }, null, false);
      assertArrayEquals(new byte[] { 0, -1 }, new PNode(dsl_node.toByteArray()).getNode("value").readArray("0"));
      // Deleting every node while enumerating them ends with none left, so the enumeration is not
      // upset by the deletions.
      for (Enumeration dsl_e = dsl_node.enumNodes(); dsl_e.hasMoreElements(); ) {
         dsl_node.delNode((String) dsl_e.nextElement());
      }
      assertEquals(0, dsl_node.getNodeCount());
      // Deleting a name that is not there throws nothing.
      dsl_node.delNode("absent");
   }

   @Test
   void junkGivesEmptyNode() {
      String[] strrl_junk = { "", "junk", "<", "<a x=", "<a x='1'", "PNODE/1\nE\nA", "Error 7351: no reply" };
      // Null bytes also give an empty node.
      assertEquals(0, new PNode(null).getAttrCount());
      for (String strl_junk : strrl_junk) {
         PNode dsl_node = new PNode(strl_junk.getBytes(StandardCharsets.UTF_8));
         assertEquals(0, dsl_node.getAttrCount() + dsl_node.getNodeCount(), strl_junk);
      }
      PNode dsl_reply = new PNode();
      // Skips the declaration and the comment, accepts single and double quotes, and decodes &amp;
      // and &#10; to "&" and a newline.
      dsl_reply.decodeXML("<?xml version='1.0'?><!-- r --><reply radiusreply='a &amp; b&#10;' radiuscode=\"3\"/>");
      assertEquals("a & b\n", dsl_reply.readString("radiusreply", ""));
      assertEquals(3, dsl_reply.readInt("radiuscode", -1));
   }
}
