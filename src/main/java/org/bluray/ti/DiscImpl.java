/*
 * Wraps a disc identifier, normalized once by SIUtil.stripZeros, as a Disc whose equality and hash
 * depend only on that stored id.
 */
package org.bluray.ti;

import com.philips.bluray.ti.SIUtil;

class DiscImpl implements Disc {
   private String discId;

   DiscImpl(String discId) {
      this.discId = SIUtil.getInstance().stripZeros(discId);
   }

   public String getId() {
      return discId;
   }

   @Override
   public boolean equals(Object o) {
      return (o instanceof DiscImpl) && ((Disc) o).getId().equals(this.discId);
   }

   @Override
   public int hashCode() {
      return discId.hashCode();
   }
}
