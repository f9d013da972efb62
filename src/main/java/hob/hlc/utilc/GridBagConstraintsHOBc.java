package hob.hlc.utilc;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 * GridBagConstraints that can be set again in one call, so one instance serves several
 * components (GridBagLayout copies the constraints when a component is added).
 */
public class GridBagConstraintsHOBc extends GridBagConstraints {

   private static final long serialVersionUID = 1L;

   public GridBagConstraintsHOBc() {
      super();
   }

   public GridBagConstraintsHOBc(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty,
                                 int anchor, int fill, Insets insets, int ipadx, int ipady) {
      super(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets, ipadx, ipady);
   }

   /** Sets all fields, in the order of the 11-argument constructor. */
   public void setGridBagConstrHOB(int gridx, int gridy, int gridwidth, int gridheight, double weightx, double weighty,
                                   int anchor, int fill, Insets insets, int ipadx, int ipady) {
      this.gridx = gridx;
      this.gridy = gridy;
      this.gridwidth = gridwidth;
      this.gridheight = gridheight;
      this.weightx = weightx;
      this.weighty = weighty;
      this.anchor = anchor;
      this.fill = fill;
      this.insets = insets;
      this.ipadx = ipadx;
      this.ipady = ipady;
   }
}
