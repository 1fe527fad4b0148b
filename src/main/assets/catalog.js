// The catalogue: openly licensed short films by the Blender Foundation (Creative Commons Attribution).
var CATALOG = [
  { id: 1, title: 'Big Buck Bunny', year: 2008, genre: 'Comedy', color: '#2e7d32',
    overview: 'A giant rabbit takes a gentle revenge on three bullying rodents.',
    video: 'https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/BigBuckBunny.mp4' },
  { id: 2, title: 'Elephants Dream', year: 2006, genre: 'Sci-Fi', color: '#4527a0',
    overview: 'Two men wander through the strange machine world of a vast building.',
    video: 'https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/ElephantsDream.mp4' },
  { id: 3, title: 'Sintel', year: 2010, genre: 'Fantasy', color: '#e65100',
    overview: 'A young woman searches for the baby dragon she once saved.',
    video: 'https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/Sintel.mp4' },
  { id: 4, title: 'Tears of Steel', year: 2012, genre: 'Sci-Fi', color: '#00838f',
    overview: 'Scientists in Amsterdam try to save the world from destructive robots.',
    video: 'https://commondatastorage.googleapis.com/gtv-videos-bucket/sample/TearsOfSteel.mp4' }
];
