// The page side of the SDK's MRAID bridge: window.mraid for the creative, and window.mraidbridge,
// whose functions the SDK calls. Commands go to the SDK as mraid://<command>?<params> navigations.
(function () {
  var state = 'loading', placementType = 'inline', viewable = false, supports = {};
  var screenSize = { width: 0, height: 0 }, maxSize = { width: 0, height: 0 };
  var position = { x: 0, y: 0, width: 0, height: 0 };
  var orientationProperties = { allowOrientationChange: true, forceOrientation: 'none' };
  var resizeProperties = null, listeners = {};

  function fire(event) {
    var args = Array.prototype.slice.call(arguments, 1);
    (listeners[event] || []).slice().forEach(function (listener) { listener.apply(null, args); });
  }

  function command(name, params) {
    var query = Object.keys(params || {}).map(function (key) {
      return encodeURIComponent(key) + '=' + encodeURIComponent(params[key]);
    }).join('&');
    window.location.href = 'mraid://' + name + (query ? '?' + query : '');
  }

  function copy(object) { return JSON.parse(JSON.stringify(object)); }

  window.mraid = {
    getVersion: function () { return '3.0'; },
    addEventListener: function (event, listener) { (listeners[event] = listeners[event] || []).push(listener); },
    removeEventListener: function (event, listener) {
      listeners[event] = (listeners[event] || []).filter(function (l) { return listener && l !== listener; });
    },
    getState: function () { return state; },
    getPlacementType: function () { return placementType; },
    isViewable: function () { return viewable; },
    supports: function (feature) { return !!supports[feature]; },
    getScreenSize: function () { return copy(screenSize); },
    getMaxSize: function () { return copy(maxSize); },
    getDefaultPosition: function () { return copy(position); },
    getCurrentPosition: function () { return copy(position); },
    getOrientationProperties: function () { return copy(orientationProperties); },
    setOrientationProperties: function (properties) {
      orientationProperties = properties;
      command('setOrientationProperties', properties);
    },
    getResizeProperties: function () { return resizeProperties && copy(resizeProperties); },
    setResizeProperties: function (properties) { resizeProperties = properties; },
    open: function (url) { command('open', { url: url }); },
    close: function () { command('close'); },
    expand: function (url) { command('expand', url ? { url: url } : {}); },
    resize: function () {
      if (!resizeProperties) { fire('error', 'setResizeProperties first', 'resize'); return; }
      command('resize', resizeProperties);
    },
    playVideo: function (uri) { command('playVideo', { uri: uri }); },
    useCustomClose: function () {}
  };

  window.mraidbridge = {
    setSupports: function (sms, tel, calendar, storePicture, inlineVideo) {
      supports = { sms: sms, tel: tel, calendar: calendar, storePicture: storePicture, inlineVideo: inlineVideo };
    },
    setPlacementType: function (type) { placementType = type; },
    setIsViewable: function (isViewable) {
      if (viewable !== isViewable) { viewable = isViewable; fire('viewableChange', viewable); }
    },
    setScreenMetrics: function (screenWidth, screenHeight, maxWidth, maxHeight, x, y, width, height) {
      screenSize = { width: screenWidth, height: screenHeight };
      maxSize = { width: maxWidth, height: maxHeight };
      position = { x: x, y: y, width: width, height: height };
      fire('sizeChange', width, height);
    },
    setState: function (newState) {
      if (state !== newState) { state = newState; fire('stateChange', state); }
    },
    notifyReady: function () { fire('ready'); },
    fireErrorEvent: function (message, action) { fire('error', message, action); }
  };
})();
