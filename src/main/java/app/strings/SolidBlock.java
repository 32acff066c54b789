/*
 * Button block variant passing true to AbstractButtonBlock's constructor.
 */
package app.strings;

public class SolidBlock extends AbstractButtonBlock {
   protected SolidBlock() {
      super(true);
   }
}
