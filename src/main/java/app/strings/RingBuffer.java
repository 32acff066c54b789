/*
 * Keeps the most recent items in a fixed-size circular array guarded by a read/write lock. put
 * stores at head and advances it modulo the length, growing size until the array is full, after
 * which each put replaces the oldest item; snapshot copies the stored items, oldest first, into a
 * new array of the element type.
 */
package app.strings;

import java.lang.invoke.MethodHandles;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RingBuffer
{
   private final Object[] buffer;
   private final Class    elementType;

   public int capacity() { lock.readLock().lock(); int ret = buffer.length; lock.readLock().unlock(); return ret; } 

   private final ReadWriteLock lock = new ReentrantReadWriteLock();

   /**
    * head is the slot the next put fills; size counts stored items and never exceeds the array
    * length.
    */
   private int head;
   private int size;

   private static final long siteKey = Bootstrap3.create(0x6a475069e1208b53L^0xbf62ed1b1229e5fdL,0x5605ece1910e4a0dL^0x3ef27d798fb762c9L,MethodHandles.lookup().lookupClass()).scale(0x4bf8e4e27845f5dcL^0x4bf8f5cd324ad30bL);

   public RingBuffer(Class elementType, int length)
   {
      this.elementType = elementType;
      // Array.newInstance gives the array elementType as its runtime component type, so storing an
      // item of another type throws ArrayStoreException; with length zero, put throws at
      // buffer[0].
      buffer = (Object[])java.lang.reflect.Array.newInstance(elementType, length);
   }

   public Object put(Object item)
   {
      long siteKey = app.strings.RingBuffer.siteKey^(0xe0956ba00cefb566L^0xe095359e71437a3fL);
      try
      {
         lock.writeLock().lock();
         buffer[head] = item;
         // capacity() takes the read lock while this thread holds the write lock, which
         // ReentrantReadWriteLock allows. With capacity 3 and head 2, head becomes (2 + 1) % 3 =
         // 0.
         head         = (head + 1) % capacity();

         if (size < capacity())
            ++size;
         lock.writeLock().unlock();
         return item;

      }
      catch (PayloadException failure)
      {
         throw checked(failure);
      }
   }

   public Object[] snapshot()
   {
      long siteKey = app.strings.RingBuffer.siteKey^(0xa034a6fdd3674f10L^0xa03486fe6cf4b079L);
      lock.readLock().lock();
      Object[] copy = (Object[])java.lang.reflect.Array.newInstance(elementType, size);
      int flag = Flags.current();
      int i = 0;
      boolean flagged = flag != 0;

      while (i < size)
         {
            // oldest element first
            int index = (head - size + i) % capacity();
            try
            {
               if (flagged)
                  return copy;
            }
            catch (PayloadException failure)
            {
               throw checked(failure);
            }

            // head - size + i can be negative and Java's % keeps the sign, so capacity is added
            // back: capacity 4, head 1, size 3, i 0 gives -2 % 4 = -2, then 2, so slots 2, 3 and 0
            // are copied in that order.
            if (index < 0)
               index += capacity();

            copy[i] = buffer[index];
            i++;

            if (flag != 0)
               break;
         }

      lock.readLock().unlock();
      return copy;
   }

   private static PayloadException checked(PayloadException failure)
   {
      return failure;
   }
}
