/*
 * Upgrades saved worlds, each a directory under baseDir, to format version 19133, and lists the
 * worlds whose entry is at version 19132 or 19133. save gathers region files for the main, nether
 * and end dimensions through collectFiles. convertFiles hands each file to convertRegion, which
 * copies every chunk not yet in the destination through ChunkConverter using a TileMap chosen from
 * the world's entry. save then stamps the entry with the new version and writes it back. Directory
 * names, file suffixes and log texts all come from decrypt, which DES-decrypts entries of the
 * encrypted table built at class load and caches the results in decrypted.
 */
package app.strings;

import com.google.common.collect.Lists;

import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WorldConverter extends FileStore {
    
    /**
     * Base value for every per-method key. Each method XORs it with its own constant before
     * passing a derived value to decrypt.
     */
    private static final long seed = Bootstrap3.create( 0xc4c612803b65ef4bL ^ 0x8e2978a6109406c4L, 0xa0f2f27b8b467b23L ^ 0x322b199b2ab7c6e1L, MethodHandles.lookup( ).lookupClass( ) ).scale( 0xe9da749aadb729dfL ^ 0xe9da13bdad209fb7L );
    private static final String[] encrypted;
    /**
     * Maps a thread id to an Object[3] holding a Cipher, a SecretKeyFactory and an
     * IvParameterSpec. decrypt creates each entry the first time that thread needs one.
     */
    private static final Map threadCache = new HashMap< >( 13 );
    private static final Logger log2;
    /**
     * Indexed like encrypted. A slot stays null until decrypt first asks for that string.
     */
    private static final String[] decrypted;
    public static boolean assertionsDisabled;
    
    static {
        try {
            long key = seed ^ ( 0xda9d6dacb49b9e0L ^ 0xda98f501f68406eL );
            Cipher cipher = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
            SecretKeyFactory factory = SecretKeyFactory.getInstance( "DES" );
            byte[] keyBytes = new byte[ 8 ];
            keyBytes[ 0 ] = ( byte ) ( key >>> 56 );
            for( int k = 1; k < 8; k++ ) {
                // Packs the key most significant byte first. For example, key 0x0123456789ABCDEF
                // gives bytes 01 23 45 67 89 AB CD EF: at k=1, key<<8 is 0x23456789ABCDEF00, and
                // >>>56 leaves 0x23.
                keyBytes[ k ] = ( byte ) ( key << k * 8 >>> 56 );
            }
            cipher.init( Cipher.DECRYPT_MODE, factory.generateSecret( new DESKeySpec( keyBytes ) ), new IvParameterSpec( new byte[ 8 ] ) );
            
            // The encrypted strings come in two blocks of length-prefixed chunks
            String[] strings = new String[ 17 ];
            // Each block starts with a chunk of 16 chars. After each chunk, one char gives the
            // length of the next chunk. Every chunk is decrypted into the next slot of strings.
            int count = 0;
            String data = "";
            int dataLength = data.length( );
            int chunkLength = 16;
            int index = -1;
            boolean secondBlock = false;
            while( true ) {
                // Steps over the length char, or, at the start of a block, from -1 to 0.
                index++;
                String chunk = data.substring( index, index + chunkLength );
                strings[ count++ ] = decodeMutf8( cipher.doFinal( chunk.getBytes( "ISO-8859-1" ) ) ).intern( );
                // If more data follows, the char at the current index is the next chunk's length,
                // and the increment at the top of the loop skips past it.
                if( ( index += chunkLength ) < dataLength ) {
                    chunkLength = data.charAt( index );
                    continue;
                }
                // Leaves the loop once the second block is used up. The first time a block ends,
                // the loop resets its state to read the second block.
                if( secondBlock ) {
                    break;
                }
                secondBlock = true;
                data = "";
                dataLength = data.length( );
                chunkLength = 16;
                index = -1;
            }
            encrypted = strings;
            decrypted = new String[ 17 ];
            log2 = LogManager.getLogger( );
        } catch( Throwable undeclared ) {
            throw rethrow( undeclared );
        }
    }
    
    /**
     * Worlds are looked up as subdirectories of root, which FileStore keeps as baseDir.
     */
    public WorldConverter( File root ) {
        super( root );
    }
    
    @Override
    public void flush( ) {
        // Leaves cleanup of open files to FileCache, without regard to this instance.
        FileCache.closeAll( );
    }
    
    @Override
    public List listWorlds( ) throws ConfigException {
        long key = seed ^ ( 0x3a2506859b3170beL ^ 0x3a25650f10d489bdL );
        
        // A missing or non-directory base fails with a decrypted message instead of returning an
        // empty list.
        if( baseDir == null || !baseDir.exists( ) || !baseDir.isDirectory( ) ) {
            throw new ConfigException( decrypt( ( int ) ( ( long ) 1980443847 ^ 1980447277 ), 0x68f4ed3042205a33L ^ 0x2a92564d55ddc72aL ^ key ) );
        }
        
        List list = Lists.newArrayList( );
        File[] files = baseDir.listFiles( );
        int fileCount = files.length;
        
        for( int index = 0; index < fileCount; ++index ) {
            File dir = files[ index ];
            
            if( dir.isDirectory( ) ) {
                String name = dir.getName( );
                EntryValue entryValue = getEntry( name );
                
                // Only entries at version 19132 or 19133 are listed; other directories are
                // skipped.
                if( entryValue != null && ( entryValue.getVersion( ) == 19132 || entryValue.getVersion( ) == 19133 ) ) {
                    // True when the world is older than getCurrentVersion. With the current value
                    // 19133, that means entries at 19132.
                    boolean v = entryValue.getVersion( ) != getCurrentVersion( );
                    String nicename = entryValue.getName( );
                    
                    // An entry with a null or empty display name falls back to the directory name.
                    if( StringUtils.isEmpty( nicename ) ) {
                        nicename = name;
                    }
                    
                    list.add( new VersionKey( name, nicename, entryValue.getLastPlayed( ), 0L, entryValue.getMode( ), v, entryValue.isHardcore( ), entryValue.areCommandsAllowed( ) ) );
                }
            }
        }
        
        return list;
    }
    
    /**
     * Both listWorlds and remove compare entries against this value, so an override changes which
     * worlds count as outdated.
     */
    protected int getCurrentVersion( ) {
        return 19133;
    }
    
    @Override
    public WorldSaveHandler open( String path, boolean writeAccess ) {
        // Creates a new handler on each call. It reads the world named by path under baseDir, and
        // writeAccess is passed through.
        return new DiskStore( baseDir, path, writeAccess );
    }
    
    @Override
    public boolean isLocked( String name ) {
        long key = seed ^ ( 0xba2324e322839fa8L ^ 0xba2378602b9115c8L );
        EntryValue value = getEntry( name );
        // True only for an existing entry at version 19132.
        return value != null && value.getVersion( ) == 19132;
    }
    
    @Override
    public boolean remove( String name ) {
        long key = seed ^ ( 0xee9cc8f897cbc29eL ^ 0xee9cd772e9f5e160L );
        EntryValue value = getEntry( name );
        // Deletes nothing: it reports true when an entry exists and its version differs from
        // getCurrentVersion.
        return value != null && value.getVersion( ) != getCurrentVersion( );
    }
    
    @Override
    public String getRootPath( ) {
        // Returns a decrypted constant string that does not depend on baseDir.
        return decrypt( ( int ) ( ( long ) -1099709435 ^ -1099709283 ), 0xa4c94058ff54aa01L ^ 0xa4482546a6fcfa02L ^ ( seed ^ ( 0x7fcb755fbcf53b11L ^ 0x7fcb4f0bb53a9975L ) ) );
    }
    
    private void convertFiles( File worldDir, Iterable regionFiles, TileMap tileMap, int i, int total, TextWriter progressListener ) {
        long key = seed ^ ( 0xafb27bdff59aba24L ^ 0xafb20f3a61314daeL );
        
        // i is the number of files already done in earlier calls, so progress covers every
        // dimension. For example, with total 10 and i starting at 4, the first file here reports
        // round(100*5/10) = 50.
        for( File f : ( Iterable< File > ) regionFiles ) {
            convertRegion( worldDir, f, tileMap, i, total, progressListener );
            ++i;
            progressListener.writeIndent( ( int ) Math.round( 100.0 * i / total ) );
        }
        
    }
    
    @Override
    public boolean save( String path, TextWriter progressListener ) {
        long key = seed ^ ( 0x264d046f490396c5L ^ 0x264d79224c8c7d51L );
        progressListener.writeIndent( 0 );
        // A nonzero flag limits the run to the main dimension's files: the nether and end lists
        // stay empty, and the world is neither channel-adjusted nor archived.
        int perf = Flags.current( );
        List ol4 = Lists.newArrayList( );
        List ol8 = Lists.newArrayList( );
        List ol12 = Lists.newArrayList( );
        
        File worldDir = new File( baseDir, path );
        File nether = new File( worldDir, decrypt( ( int ) ( ( long ) -814598359 ^ -814607034 ), 0x8df646d43984d6b3L ^ 0x8a45eec07d94edb9L ^ key ) );
        File the_end = new File( worldDir, decrypt( ( int ) ( ( long ) 874243286 ^ 874220708 ), 0xaa9f81a2fb7c6cf3L ^ 0xf4b11fa39c259dedL ^ key ) );
        
        log2.info( decrypt( ( int ) ( ( long ) 524298120 ^ 524302395 ), 0x5639aecf0fcb12b0L ^ 0x3de1578029b2146cL ^ key ) );
        
        collectFiles( worldDir, ol4 );
        
        int total;
        if( perf != 0 ) {
            // In this mode total is only 0 or 1, depending on whether the nether directory exists,
            // not the number of files collected.
            total = nether.exists( ) ? 1 : 0;
        } else {
            if( nether.exists( ) ) {
                collectFiles( nether, ol8 );
            }
            
            if( the_end.exists( ) ) {
                collectFiles( the_end, ol12 );
            }
            
            total = ol4.size( ) + ol8.size( ) + ol12.size( );
        }
        
        log2.info( decrypt( ( int ) ( ( long ) 269295741 ^ 269307056 ), 0x9d4346bbeb401821L ^ 0xa16e8401ef4eed86L ^ key ) + total );
        EntryValue value = getEntry( path );
        TileMap blockRemap;
        // SECONDARY-channel worlds get a BlockPatch with the default biome. All others get a
        // TileMap built from the entry's seed, channel and generator options. getEntry must return
        // an entry here, or getChannel throws NullPointerException.
        if( value.getChannel( ) == Channel2.SECONDARY ) {
            blockRemap = new BlockPatch( Biome.defaultBiome, 0.5F );
        } else {
            blockRemap = new TileMap( value.getSeed( ), value.getChannel( ), value.getGeneratorOptions( ) );
        }
        
        convertFiles( new File( worldDir, decrypt( ( int ) ( ( long ) 1118922499 ^ 1118916933 ), 0xde11a6cba9eb59f3L ^ 0xae242e0c5e24f6d6L ^ key ) ), ol4, ( TileMap ) blockRemap, 0, total, progressListener );
        // The start offsets are the sizes of the earlier lists, so each dimension continues the
        // progress count where the previous one stopped.
        convertFiles( new File( nether, decrypt( ( int ) ( ( long ) 478979710 ^ 478974008 ), 0x65882fcd2f851461L ^ 0x15bda70ad84abb44L ^ key ) ), ol8, new BlockPatch( Biome.taigaMutated, 0.0F ), ol4.size( ), total, progressListener );
        convertFiles( new File( the_end, decrypt( ( int ) ( ( long ) -220896381 ^ -220899899 ), 0x7cd20889d3743170L ^ 0xce7804e24bb9e55L ^ key ) ), ol12, new BlockPatch( Biome.swampHills, 0.0F ), ol4.size( ) + ol8.size( ), total, progressListener );
        // The version is set only after all three dimensions have run.
        value.setVersion( 19133 );
        
        if( perf == 0 ) {
            if( value.getChannel( ) == Channel2.SEPTENARY ) {
                // SEPTENARY is mapped to PRIMARY only in a full run.
                value.setChannel( Channel2.PRIMARY );
            }
            archiveWorld( path );
        }
        
        // The updated entry is written through a handler opened without write access. save always
        // returns true, including when convertRegion has logged I/O errors.
        open( path, false ).setEntry( value );
        
        return true;
    }
    
    private void convertRegion( File dst, File regionFile, TileMap tileMap, int i, int total, TextWriter progressListener ) {
        long key = seed ^ ( 0x67f3ef7752875260L ^ 0x67f387573d52d59dL );
        
        try {
            
            String n = regionFile.getName( );
            
            RegionFile src = new RegionFile( regionFile );
            // The destination name is the source name with a suffix removed, measured by the
            // length of one decrypted string, plus another decrypted suffix. The destination goes
            // in dst.
            RegionFile dstRegion = new RegionFile( new File( dst, n.substring( 0, n.length( ) - decrypt( ( int ) ( ( long ) -730270353 ^ -730272794 ), 0x5408892808553383L ^ 0x198c8f2ee6785802L ^ key ).length( ) ) + decrypt( ( int ) ( ( long ) 1017728526 ^ 1017717114 ), 0x62505d162e46c1d4L ^ 0x5d447851fcbfdba7L ^ key ) ) );
            
            for( int cx = 0; cx < 32; ++cx ) {
                
                for( int cz = 0; cz < 32; ++cz ) {
                    
                    // Chunks already in the destination are skipped, so a repeated run only
                    // converts the chunks still missing.
                    if( src.hasChunk( cx, cz ) && !dstRegion.hasChunk( cx, cz ) ) {
                        
                        DataInputStream dis = src.getInputStream( cx, cz );
                        
                        if( dis == null ) {
                            log2.warn( decrypt( ( int ) ( ( long ) 1215727418 ^ 1215751220 ), 0x998b5c77994bf489L ^ 0xa9864ea2dccce29fL ^ key ) );
                            
                        } else {
                            
                            // Each chunk is read as one root tag, and its named child is loaded. A
                            // new root then gets a fresh named child that ChunkConverter.convert
                            // fills, so fields of the old root outside that child are not copied.
                            CompoundTag tag = TagIO.readRoot( dis );
                            dis.close( );
                            
                            ChunkConverter.ChunkData chunk = ChunkConverter.load( tag.getChild( decrypt( ( int ) ( ( long ) 1942074108 ^ 1942090995 ), 0xc4facc28447abb13L ^ 0xf4e5ce93bb168813L ^ key ) ) );
                            CompoundTag root = new CompoundTag( );
                            CompoundTag level = new CompoundTag( );
                            root.setChild( decrypt( ( int ) ( ( long ) 13216489 ^ 13234137 ), 0x3291163c1e9c6094L ^ 0x3686a5249b8050aaL ^ key ), level );
                            ChunkConverter.convert( chunk, level, tileMap );
                            DataOutputStream dos = dstRegion.getOutputStream( cx, cz );
                            TagIO.writeRoot( root, ( DataOutput ) dos );
                            dos.close( );
                        }
                    }
                }
                
                // Percent at the start of this file, counting each file as 1024 chunks, as in a 32
                // by 32 grid.
                int previousProgress = ( int ) Math.round( 100.0 * ( i * 1024 ) / ( total * 1024 ) );
                // Percent after column cx. For example, with i=1, total=4 and cx=15: (16*32 +
                // 1024) / 4096 = 0.375, which reports 38 against a start of 25.
                int currentProgress = ( int ) Math.round( 100.0 * ( ( cx + 1 ) * 32 + i * 1024 ) / ( total * 1024 ) );
                
                // Columns that do not raise the percent above the file's starting value are not
                // reported.
                if( currentProgress > previousProgress ) {
                    progressListener.writeIndent( currentProgress );
                }
            }
            
            // Both regions are closed only on success. An IOException ends this file with a stack
            // trace, and save goes on to the next file.
            src.close( );
            dstRegion.close( );
            
        } catch( IOException e ) {
            e.printStackTrace( );
        }
        
    }
    
    private void collectFiles( File srcRoot, Collection regionFiles ) {
        long key = seed ^ ( 0xcf23a966720cc8c2L ^ 0xcf23b8169c2621f2L );
        // Region files are looked for in a subdirectory whose name comes from decrypt.
        File regionDir = new File( srcRoot, decrypt( ( int ) ( ( long ) 1911797709 ^ 1911815525 ), 0xd083cb21a6bfbb92L ^ 0xbca43c1816fc6afcL ^ key ) );
        
        File[] regionFilesArray = regionDir.listFiles( new WorldConverter$1( this ) );
        
        // listFiles returns null when that directory is missing or cannot be read, and the
        // collection is then left unchanged.
        if( regionFilesArray != null ) {
            Collections.addAll( regionFiles, regionFilesArray );
        }
        
    }
    
    private void archiveWorld( String path ) {
        long key = seed ^ ( 0x7abb14d6cb88c5eeL ^ 0x7abb04d4ccae6557L );
        File root = new File( this.baseDir, path );
        
        // Each failure case only logs a warning and returns; nothing is thrown to save.
        if( !root.exists( ) ) {
            log2.warn( decrypt( ( int ) ( ( long ) -92766380 ^ -92776348 ), 0xcdfbb50d9fff0de1L ^ 0xc3525517f36e7895L ^ key ) );
            return;
        }
        
        File current = new File( root, decrypt( ( int ) ( ( long ) -46198544 ^ -46192792 ), 0x5768df5fbcfa3855L ^ 0x39af7de192565d80L ^ key ) );
        
        if( !current.exists( ) ) {
            log2.warn( decrypt( ( int ) ( ( long ) -387487993 ^ -387490617 ), 0x6a50d42af98005e6L ^ 0x1a22ebe8edda6c66L ^ key ) );
            return;
        }
        
        File archive = new File( root, decrypt( ( int ) ( ( long ) -1886733557 ^ -1886746080 ), 0xf61f0ed0775d1061L ^ 0xa4da70e93386730fL ^ key ) );
        
        // renameTo reports failure by returning false rather than throwing, so the check here is
        // the only sign the move did not happen.
        if( !current.renameTo( archive ) ) {
            log2.warn( decrypt( ( int ) ( ( long ) 619519940 ^ 619521028 ), 0x24abf8e9f44c279eL ^ 0x54d9c72be0164e1eL ^ key ) );
        }
        
    }
    
    private static String decodeMutf8( byte[] bs ) {
        int count = 0;
        int length;
        char[] cs = new char[ length = bs.length ];
        int pos = 0;
        while( pos < length ) {
            int b0;
            // Bytes below 0xC0 become one char with the same value. This includes 0x80 to 0xBF,
            // which are taken as Latin-1 chars instead of continuation bytes.
            if( ( b0 = 0xFF & bs[ pos ] ) < 0xC0 ) {
                cs[ count++ ] = ( char ) b0;
            } else if( b0 < 0xE0 ) {
                char c = ( char ) ( ( char ) ( b0 & 0x1F ) << 6 );
                pos++;
                char c1 = ( char ) ( c | ( char ) ( bs[ pos ] & 0x3F ) );
                cs[ count++ ] = c1;
            } else if( pos < length - 2 ) {
                char c = ( char ) ( ( char ) ( b0 & 0x0F ) << 12 );
                pos++;
                char c1 = ( char ) ( c | ( char ) ( bs[ pos ] & 0x3F ) << 6 );
                pos++;
                char c2 = ( char ) ( c1 | ( char ) ( bs[ pos ] & 0x3F ) );
                cs[ count++ ] = c2;
            }
            // Moves past the last byte read, whichever branch ran.
            pos++;
        }
        return new String( cs, 0, count );
    }
    
    // Decrypts the string selected by id and key once, then serves it from the cache
    private static String decrypt( int id, long key ) {
        try {
            // The low 15 bits of the key, XOR id and a fixed constant, select the slot, so the
            // same id needs the matching key to reach the right string.
            int index = id ^ ( int ) ( key & 0x7FFFL ) ^ ( int ) ( ( long ) -961697952 ^ -961706510 );
            if( decrypted[ index ] == null ) {
                Object[] cached;
                try {
                    // Cipher objects hold state, so each thread gets its own set instead of
                    // sharing one.
                    Long threadId = Thread.currentThread( ).getId( );
                    cached = ( Object[] ) threadCache.get( threadId );
                    if( cached == null ) {
                        cached = new Object[ 3 ];
                        cached[ 0 ] = Cipher.getInstance( "DES/CBC/PKCS5Padding" );
                        cached[ 1 ] = SecretKeyFactory.getInstance( "DES" );
                        cached[ 2 ] = new IvParameterSpec( new byte[ 8 ] );
                        threadCache.put( threadId, cached );
                    }
                } catch( Exception e ) {
                    throw new RuntimeException( "", e );
                }
                // Same high-byte-first packing as the static initializer, here using the caller's
                // key.
                byte[] keyBytes = new byte[ 8 ];
                keyBytes[ 0 ] = ( byte ) ( key >>> 56 );
                for( int k = 1; k < 8; k++ ) {
                    keyBytes[ k ] = ( byte ) ( key << k * 8 >>> 56 );
                }
                DESKeySpec spec = new DESKeySpec( keyBytes );
                SecretKey secretKey = ( ( SecretKeyFactory ) cached[ 1 ] ).generateSecret( spec );
                ( ( Cipher ) cached[ 0 ] ).init( Cipher.DECRYPT_MODE, secretKey, ( IvParameterSpec ) cached[ 2 ] );
                byte[] bytes = encrypted[ index ].getBytes( "ISO-8859-1" );
                // The decoded string is stored, so later calls for this slot skip the cipher.
                decrypted[ index ] = decodeMutf8( ( ( Cipher ) cached[ 0 ] ).doFinal( bytes ) );
            }
            return decrypted[ index ];
        } catch( Throwable undeclared ) {
            throw rethrow( undeclared );
        }
    }
    
    /**
     * Lets checked exceptions from the cipher or encoding pass through decrypt and the static
     * initializer without a throws clause.
     */
    private static < T extends Throwable > RuntimeException rethrow( Throwable thrown ) throws T {
        throw ( T ) thrown;
    }
}
