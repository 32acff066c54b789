/*
 * Button block variant passing false to AbstractButtonBlock's constructor.
 */
package app.strings;

public class PlainBlock extends AbstractButtonBlock {
   protected PlainBlock() {
      super(false);
   }
}
