package app.strings;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StringDecryptor13 implements Registry3 {

    private static final Map cipherCache;
    private static final long seed = Bootstrap3.create(0x6bdb13fb36ed3354L ^ 0xc234e59efc7318f5L, 0xcaa3598a2aa3c94cL ^ 0xa1c5272226a3f87L, MethodHandles.lookup().lookupClass()).scale(0x650bbbdcb02cfb91L ^ 0x650b0174c0098f0aL);
    private static final String[] encryptedStrings;
    private static final String[] decryptedStrings;

    static {
        try {
            cipherCache = new HashMap<>(13);
            final long bits = seed ^ (0x69b3fdf5c80d900L ^ 0x69B58FEA1CDDA90L);

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            // DES key: the eight bytes of the mixed seed, most significant first
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (bits >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (bits << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));

            String[] decoded = new String[2];
            int currentindex = 0;
            String data = "";
            int opslen = "".length();
            int decryptCount = 24;
            int lastops = -1;

            // Each chunk is followed by a char holding the length of the next chunk
            while (true) {
                lastops++;
                String dataString = data.substring(lastops, lastops + decryptCount);
                decoded[currentindex++] = bytesToString(cipher.doFinal(dataString.getBytes("ISO-8859-1"))).intern();

                if ((lastops += decryptCount) >= opslen)
                    break;

                decryptCount = data.charAt(lastops);
            }

            encryptedStrings = decoded;
            decryptedStrings = new String[2];
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }
    
    private static String decryptString(int stringIndex, long key) throws Exception
    {
    	int index = stringIndex ^ (int) (key & 0x7FFF) ^ 0x3912;
        if(decryptedStrings[index] == null)
        {
            Object[] cache;
        	try
            {
                Long id = Thread.currentThread().getId();
                cache = (Object[])cipherCache.get(id);
                if(cache == null)
                    cipherCache.put(id, cache = new Object[] {
                        Cipher.getInstance("DES/CBC/PKCS5Padding"), SecretKeyFactory.getInstance("DES"), new IvParameterSpec(new byte[8])
                    });
            }
            catch(Exception e)
            {
                throw new RuntimeException("", e);
            }
           
			byte[] keybytes = new byte[8];
			keybytes[0] = (byte) (key >>> 56);
			for (int i = 1; i < 8; i++) {
				keybytes[i] = (byte) (key << i * 8 >>> 56);
			}
            DESKeySpec spec = new DESKeySpec(keybytes);
            SecretKey generateSecret = ((SecretKeyFactory) cache[1]).generateSecret(spec);
            ((Cipher) cache[0]).init(Cipher.DECRYPT_MODE, generateSecret, (IvParameterSpec) cache[2]);
            byte[] encrypted = encryptedStrings[index].getBytes("ISO-8859-1");
            decryptedStrings[index] = bytesToString(((Cipher) cache[0]).doFinal(encrypted));
        }
        return decryptedStrings[index];
    }

    private static String bytesToString(byte[] data) {
    	 int index = 0;
    	 char[] newData = new char[data.length];
		 for (int i = 0; i < newData.length; i++) {
			if((data[i] & 255)<192) {
				  newData[index++] = (char)(data[i]&255);
			  }else if ((data[i] & 255)<224) {
				  newData[index++] = (char)((data[i]&31 )<<6|data[++i]&63);
			  }else if(i<newData.length-2){
				  newData[index++] = (char)((data[i]&15)<<12|(data[++i]&63)<<6|data[++i]&63);
			  }
		 } 
		 return new String(newData, 0, index);
    }
    
	private static PayloadException unwrap(PayloadException thrown) {
		return thrown;
	}

	private static CallSite bootstrap(MethodHandles.Lookup lookup, String descriptor, MethodType type) {
		MutableCallSite callSite = new MutableCallSite(type);
		try {
			MethodHandle linkage = bootstrapHandle().asCollector(Object[].class, type.parameterCount());
			linkage = MethodHandles.explicitCastArguments(MethodHandles.insertArguments(linkage, 0,
					new Object[]{lookup, callSite, descriptor}), type);
			callSite.setTarget(linkage);
		} catch (Exception failure) {
			throw new RuntimeException(new StringBuilder().append("").append("").append(descriptor)
					.append("").append(type.toString()).toString(), failure);
		}
		return callSite;
	}

	public static void sendMessage(String message) {
		long bits = seed ^ (0x2F99F8F4323CF1C1L ^ 0x2F99D2E51A6633C4L);
		int flags = Flags.getState();
		try {
			if (flags == 0 && GameClient.getInstance().player == null) {
				System.out.println(String.join(" ", linkedDecrypt(18341,
						bits ^ (0xa494b3dedc778015L ^ 0xe99ac4f2fd4899f4L)), message));
				if (flags == 0) {
					return;
				}
			}
		} catch (PayloadException failure) {
			throw unwrap(failure);
		}
		try {
			GameClient.getInstance().player.sendMessage(new TextMessage(
					String.join(" ", linkedDecrypt2(14929, bits ^ (0xd3e78a42f30efccfL ^ 0xfc530e0f52e098dbL)), message)));
		} catch (PayloadException failure) {
			throw unwrap(failure);
		}
	}

	private static Object bootstrapConstant(MethodHandles.Lookup lookup, MutableCallSite callSite, String descriptor,
			Object[] parameters) throws Exception {
		String decoded = decryptString(((Integer) parameters[-1715998273 ^ -1715998273]).intValue(),
				((Long) parameters[-372569115 ^ -372569116]).longValue());
		MethodHandle handle = MethodHandles.constant(String.class, decoded);
		callSite.setTarget(MethodHandles.dropArguments(handle, 0,
				new Class[]{int.class, long.class}));
		return decoded;
	}

	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
		throw (T)t;
	}

	private static MethodHandle bootstrapHandle() {
		LinkageCells cells = LinkageCells.cells.get(0);
		if (cells == null) {
			try {
				cells = LinkageCells.store(0, MethodHandles.lookup().findStatic(StringDecryptor13.class, "", bootstrapType()), null);
			} catch (ReflectiveOperationException failure) {
				cells = LinkageCells.store(0, null, LinkageCells.toError(failure));
			} catch (LinkageError error) {
				cells = LinkageCells.store(0, null, error);
			}
		}
		return (MethodHandle) cells.get();
	}

	private static MethodType bootstrapType() {
		return MethodType.methodType(Object.class,
				new Class[]{
						MethodHandles.Lookup.class,
						MutableCallSite.class,
						String.class,
						Object[].class
				});
	}

	private static String linkedDecrypt(int stringIndex, long key) {
		LinkageCells cells = LinkageCells.cells.get(1);
		if (cells == null) {
			try {
				cells = LinkageCells.store(1, LinkageCells.createSite(siteBootstrapHandle(), new Object[]{MethodHandles.lookup(),
						"",
						decryptType()}), null);
			} catch (LinkageError error) {
				cells = LinkageCells.store(1, null, error);
			}
		}
		try {
			return (String) ((CallSite) cells.get()).getTarget().invokeExact(stringIndex, key);
		} catch (Throwable t) {
			throw LinkageCells.passThrough(t);
		}
	}

	private static MethodHandle siteBootstrapHandle() {
		LinkageCells cells = LinkageCells.cells.get(2);
		if (cells == null) {
			try {
				cells = LinkageCells.store(2, MethodHandles.lookup().findStatic(StringDecryptor13.class, "", siteBootstrapType()), null);
			} catch (ReflectiveOperationException failure) {
				cells = LinkageCells.store(2, null, LinkageCells.toError(failure));
			} catch (LinkageError error) {
				cells = LinkageCells.store(2, null, error);
			}
		}
		return (MethodHandle) cells.get();
	}

	private static MethodType siteBootstrapType() {
		return MethodType.methodType(CallSite.class,
				new Class[]{
						MethodHandles.Lookup.class,
						String.class,
						MethodType.class
				});
	}

	private static MethodType decryptType() {
		return MethodType.methodType(String.class,
				new Class[]{int.class, long.class});
	}

	private static String linkedDecrypt2(int stringIndex, long key) {
		LinkageCells cells = LinkageCells.cells.get(3);
		if (cells == null) {
			try {
				cells = LinkageCells.store(3, LinkageCells.createSite(siteBootstrapHandle(), new Object[]{MethodHandles.lookup(),
						"",
						decryptType()}), null);
			} catch (LinkageError error) {
				cells = StringDecryptor13.LinkageCells.store(3, null, error);
			}
		}
		try {
			return (String) ((CallSite) cells.get()).getTarget().invokeExact(stringIndex, key);
		} catch (Throwable t) {
			throw LinkageCells.passThrough(t);
		}
	}
	
	private static final class LinkageCells {

		static final AtomicReferenceArray<LinkageCells> cells;
		static {
			cells = new AtomicReferenceArray(4);
		}

		final Object value;
		final LinkageError error;

		LinkageCells(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static LinkageCells store(int index, Object value, LinkageError error) {
			cells.compareAndSet(index, null, new LinkageCells(value, error));
			return cells.get(index);
		}

		Object get() {
			if (this.error != null) {
				throw this.error;
			}
			return this.value;
		}

		static Object createSite(MethodHandle bootstrap, Object[] parameters) {
			try {
				Object site = bootstrap.invokeWithArguments(parameters);
				if (!(site instanceof CallSite)) {
					throw new ClassCastException();
				}
				if (!((CallSite) site).getTarget().type()
					.equals(parameters[2])) {
					throw new WrongMethodTypeException();
				}
				return site;
			} catch (Error error) {
				throw error;
			} catch (Throwable failure) {
				throw new BootstrapMethodError(failure);
			}
		}

		static Object createConstant(MethodHandle bootstrap, Object[] parameters) {
			try {
				if (bootstrap.type().parameterCount() < 2
						|| bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				Object constant = bootstrap.invokeWithArguments(parameters);
				return MethodHandles.identity((Class) parameters[2]).invoke(constant);
			} catch (Error error) {
				throw error;
			} catch (Throwable failure) {
				throw new BootstrapMethodError(failure);
			}
		}

		static LinkageError toError(ReflectiveOperationException failure) {
			if (failure.getCause() instanceof LinkageError) {
				return (LinkageError) failure.getCause();
			}
			LinkageError error = new IncompatibleClassChangeError(failure.getMessage());
			if (failure instanceof IllegalAccessException) {
				error = new IllegalAccessError(failure.getMessage());
			}
			if (failure instanceof NoSuchMethodException) {
				error = new NoSuchMethodError(failure.getMessage());
			}
			if (failure instanceof NoSuchFieldException) {
				error = new NoSuchFieldError(failure.getMessage());
			}
			error.initCause(failure.getCause() == null ? failure : failure.getCause());
			return error;
		}

		static <T extends Throwable> RuntimeException passThrough(Throwable t) throws T {
			throw (T)t;
		}

	}
}
