package hob.tools;

import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Label;
import java.util.ArrayList;
import java.util.List;

/**
 * A label that wraps its text over several lines at word boundaries, and at line breaks in the
 * text. The alignment takes the java.awt.Label constants LEFT, CENTER and RIGHT.
 */
public class WrapLabel extends Canvas {

   private static final long serialVersionUID = 1L;

   // Widest line the preferred size allows; wider text wraps.
   private static final int IMG_PREF_WIDTH = 360;
   private static final int IMG_GAP = 4;

   private final String strc_text;
   private final int imc_align;

   public WrapLabel(String strp_text, int imp_align) {
      strc_text = (strp_text == null) ? "" : strp_text;
      imc_align = imp_align;
   }

   /** Size of the text wrapped at IMG_PREF_WIDTH, or narrower when the text is short. */
   @Override
   public Dimension getPreferredSize() {
      FontMetrics dsl_fm = getFontMetrics(m_font());
      List<String> dsl_lines = m_wrap(dsl_fm, IMG_PREF_WIDTH);
      int iml_w = 0;
      for (String strl_line : dsl_lines)
         iml_w = Math.max(iml_w, dsl_fm.stringWidth(strl_line));
      return new Dimension(iml_w + 2 * IMG_GAP, dsl_lines.size() * dsl_fm.getHeight() + 2 * IMG_GAP);
   }

   @Override
   public Dimension getMinimumSize() {
      return getPreferredSize();
   }

   /** Draws the text wrapped at the current width, with the given alignment. */
   @Override
   public void paint(Graphics dsp_g) {
      dsp_g.setFont(m_font());
      FontMetrics dsl_fm = dsp_g.getFontMetrics();
      int iml_width = getWidth() - 2 * IMG_GAP;
      int iml_y = IMG_GAP + dsl_fm.getAscent();
      for (String strl_line : m_wrap(dsl_fm, iml_width)) {
         int iml_x = IMG_GAP;
         if (imc_align == Label.CENTER)
            iml_x += (iml_width - dsl_fm.stringWidth(strl_line)) / 2;
         else if (imc_align == Label.RIGHT)
            iml_x += iml_width - dsl_fm.stringWidth(strl_line);
         dsp_g.drawString(strl_line, iml_x, iml_y);
         iml_y += dsl_fm.getHeight();
      }
   }

   private Font m_font() {
      Font dsl_font = getFont();
      return (dsl_font != null) ? dsl_font : new Font("Dialog", Font.PLAIN, 12);
   }

   // Splits at line breaks, then fills each line word by word; a word wider than the line
   // is broken between characters.
   private List<String> m_wrap(FontMetrics dsp_fm, int imp_width) {
      List<String> dsl_lines = new ArrayList<String>();
      for (String strl_para : strc_text.split("\r?\n", -1)) {
         StringBuilder dsl_line = new StringBuilder();
         for (String strl_word : strl_para.split(" +")) {
            String strl_try = (dsl_line.length() == 0) ? strl_word : dsl_line + " " + strl_word;
            if (dsp_fm.stringWidth(strl_try) <= imp_width) {
               dsl_line.setLength(0);
               dsl_line.append(strl_try);
               continue;
            }
            if (dsl_line.length() > 0)
               dsl_lines.add(dsl_line.toString());
            dsl_line.setLength(0);
            for (char chl_c : strl_word.toCharArray()) {
               if (dsl_line.length() > 0 && dsp_fm.stringWidth(dsl_line.toString() + chl_c) > imp_width) {
                  dsl_lines.add(dsl_line.toString());
                  dsl_line.setLength(0);
               }
               dsl_line.append(chl_c);
            }
         }
         dsl_lines.add(dsl_line.toString());
      }
      return dsl_lines;
   }
}
