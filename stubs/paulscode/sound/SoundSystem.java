// Stand-in for the sound library (not served by any registry): keeps what its callers set and read back; no audio device is driven.
package paulscode.sound;

import java.net.URL;

public class SoundSystem {
    protected Library soundLibrary = new Library();

    /**
     * Only logs a line, whereas the library's constructor also loads a default sound library and
     * starts the background thread that carries out queued commands.
     */
    public SoundSystem() {
        SoundSystemConfig.getLogger().message("Sound system started (stand-in: no audio device)", 0);
    }

    /**
     * The identifier argument is ignored and nothing is read from url, whereas the library picks a
     * codec from the identifier's file extension and loads the sound data.
     */
    public void newSource(boolean priority, String sourcename, URL url, String identifier, boolean toLoop,
            float x, float y, float z, int attenuationModel, float distanceOrRolloff) {
        this.add(new Source(priority, false, toLoop, sourcename, url, x, y, z, attenuationModel, distanceOrRolloff));
    }

    public void newStreamingSource(boolean priority, String sourcename, URL url, String identifier, boolean toLoop,
            float x, float y, float z, int attenuationModel, float distanceOrRolloff) {
        this.add(new Source(priority, true, toLoop, sourcename, url, x, y, z, attenuationModel, distanceOrRolloff));
    }

    private void add(Source source) {
        synchronized (SoundSystemConfig.THREAD_SYNC) {
            if (this.soundLibrary != null) {
                this.soundLibrary.getSources().put(source.sourcename, source);
            }
        }
    }

    private Source find(String sourcename) {
        return this.soundLibrary == null ? null : this.soundLibrary.getSources().get(sourcename);
    }

    public void removeSource(String sourcename) {
        synchronized (SoundSystemConfig.THREAD_SYNC) {
            if (this.soundLibrary != null) {
                this.soundLibrary.getSources().remove(sourcename);
            }
        }
    }

    /**
     * Changes the source's state at once under the lock, whereas the library only queues the
     * command for its background thread to carry out later.
     */
    public void play(String sourcename) {
        synchronized (SoundSystemConfig.THREAD_SYNC) {
            Source source = this.find(sourcename);
            if (source != null) {
                source.play();
            }
        }
    }

    public void pause(String sourcename) {
        synchronized (SoundSystemConfig.THREAD_SYNC) {
            Source source = this.find(sourcename);
            if (source != null) {
                source.pause();
            }
        }
    }

    public void stop(String sourcename) {
        synchronized (SoundSystemConfig.THREAD_SYNC) {
            Source source = this.find(sourcename);
            if (source != null) {
                source.stop();
            }
        }
    }

    public boolean playing(String sourcename) {
        synchronized (SoundSystemConfig.THREAD_SYNC) {
            Source source = this.find(sourcename);
            return source != null && source.playing();
        }
    }

    public void setPosition(String sourcename, float x, float y, float z) {
        synchronized (SoundSystemConfig.THREAD_SYNC) {
            Source source = this.find(sourcename);
            if (source != null) {
                source.setPosition(x, y, z);
            }
        }
    }

    public void setVolume(String sourcename, float volume) {
        synchronized (SoundSystemConfig.THREAD_SYNC) {
            Source source = this.find(sourcename);
            if (source != null) {
                source.gain = Math.max(0.0F, Math.min(1.0F, volume));
            }
        }
    }

    public float getVolume(String sourcename) {
        synchronized (SoundSystemConfig.THREAD_SYNC) {
            Source source = this.find(sourcename);
            return source == null ? 0.0F : source.gain;
        }
    }

    public void setPitch(String sourcename, float pitch) {
        synchronized (SoundSystemConfig.THREAD_SYNC) {
            Source source = this.find(sourcename);
            if (source != null) {
                source.pitch = pitch;
            }
        }
    }

    public float getPitch(String sourcename) {
        synchronized (SoundSystemConfig.THREAD_SYNC) {
            Source source = this.find(sourcename);
            return source == null ? 1.0F : source.pitch;
        }
    }

    public void setLooping(String sourcename, boolean loop) {
        synchronized (SoundSystemConfig.THREAD_SYNC) {
            Source source = this.find(sourcename);
            if (source != null) {
                source.toLoop = loop;
            }
        }
    }

    public void setListenerPosition(float x, float y, float z) {
        synchronized (SoundSystemConfig.THREAD_SYNC) {
            this.soundLibrary.listenerPosition[0] = x;
            this.soundLibrary.listenerPosition[1] = y;
            this.soundLibrary.listenerPosition[2] = z;
        }
    }

    public void setListenerOrientation(float lookX, float lookY, float lookZ, float upX, float upY, float upZ) {
        synchronized (SoundSystemConfig.THREAD_SYNC) {
            float[] o = this.soundLibrary.listenerOrientation;
            o[0] = lookX;
            o[1] = lookY;
            o[2] = lookZ;
            o[3] = upX;
            o[4] = upY;
            o[5] = upZ;
        }
    }

    public void setMasterVolume(float volume) {
        synchronized (SoundSystemConfig.THREAD_SYNC) {
            this.soundLibrary.masterVolume = Math.max(0.0F, Math.min(1.0F, volume));
        }
    }

    public float getMasterVolume() {
        synchronized (SoundSystemConfig.THREAD_SYNC) {
            return this.soundLibrary.masterVolume;
        }
    }

    public void cleanup() {
        synchronized (SoundSystemConfig.THREAD_SYNC) {
            if (this.soundLibrary != null) {
                this.soundLibrary.getSources().clear();
            }
            this.soundLibrary = null;
        }
    }
}
